package com.britelio.database.data;

import com.j256.ormlite.field.DatabaseField;

public class AudioSource {

    /**
     * A new row keeps this at 0, and the database assigns the id on insert.
     */
    @DatabaseField(generatedId = true)
    int id;

  /**
   * The location of this audio file
   */
  @DatabaseField(unique = true)
  String url;

  /**
   * This must be set before the row is inserted, because the column cannot be null. Only the
   * project id is stored. A loaded source therefore holds a Project with just its id filled until
   * that project is refreshed.
   */
  @DatabaseField(canBeNull = false, foreign = true)
  private Project project;
    /**
    * Type of the audio
    */
    @DatabaseField
    private String typeaudio;
    /**
     * This flag is only stored here; nothing in this class acts on it.
     */
    @DatabaseField
    private boolean deleteElement;
    @DatabaseField
    private String audioComesFrom;
    @DatabaseField
    private int category;

    /**
     * Initializes the audio source
     *
     * @param id       - id of the source
     * @param path     - URL of the source
     * @param project  - project using this audio
     * @param type     - type of the audio
     * @param deleteele - delete flag
     * @param from     - where this audio comes from
     * @param category - category of the audio
     */
    public AudioSource(
                       int id,
                       String path,
                       Project project,
                       String type,
                       boolean deleteele,
                       String from, int category) {
        this.id = id;
        this.url = path;
        this.project = project;
        this.typeaudio = type;
        this.deleteElement = deleteele;
        this.audioComesFrom = from;
        this.category = category;
    }


    /**
     * ORMLite builds the rows it reads through this no-arg constructor, so it has to stay.
     */
    public AudioSource() {

    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the url of this audio
     */
    public String getUrl() {
        return this.url;
    }

    public void setUrl(String path) {
        this.url = path;
    }

    /**
     * @return The project using this Audio
     */
    public Project getProject() {
        return project;
    }

    /**
     * @param project the project to set
     */
    public void setProject(Project project) {
        this.project = project;
    }


    /**
     * Setting the type for the audio.
     *
     * @param type - type of the audio
     */
    public void setTypeaudio(String type) {
        this.typeaudio = type;
    }

    /**
     * Setting from where comes this audio
     *
     * @param typ origin of the audio
     */
    public void setAudioComesFrom(String typ) {
        this.audioComesFrom = typ;
    }

    /**
     * Getting the type of this audio
     */
    public String getTypeaudio() {
        return this.typeaudio;
    }

    /**
     * Setting the delete flag of this audio
     */
    public void setDeleteElement(boolean d) {
        this.deleteElement = d;
    }

    /**
     * Getting the delete flag of this audio
     */
    public boolean getDeleteElement() {
        return this.deleteElement;
    }

    /**
     * Getting from where comes this audio
     */
    public String getAudioComesFrom() {
        return this.audioComesFrom;
    }

    /**
     * Getting the category of this Audio
     */
    public int getCategory() {
        return this.category;
    }

    /**
     * Setting the category of this Audio
     *
     * @param c the category
     */
    public void setCategory(int c) {
        this.category = c;
    }

    /**
     * Returns the text after the last '/'. For example, "music/intro.mp3" gives "intro.mp3". A url
     * with no '/' comes back whole. Split drops a trailing empty piece, so "music/" gives "music".
     * A null url throws.
     */
    private String getFileNameFromUrlWithoutFolder(String url) {
        String fileName = url;
        String[] mSplitted = fileName.split("/");
        return mSplitted[mSplitted.length - 1];
    }

    /**
     * The audio file name without its folders. The url must be set.
     */
    public String getAudioName() {
        return getFileNameFromUrlWithoutFolder(url);
    }

}
