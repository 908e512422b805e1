/*
 * Lets the user share one video to an app picked by button, either as the video file or as a text
 * link built from the video id. onCreate reads the URLs, message, id and model from the intent. A
 * button click sets the target package and the canShareVideo/canShareUrl flags, checks that the
 * package can be launched, then calls shareVideoLink. That opens ChooseWhatShareDialog or calls
 * onClick(long,int) directly. The video path downloads the file on a worker thread and may convert
 * it with MP4Generator, then goToShare opens a chooser. onActivityResult deletes the converted
 * copy, counts the share locally and on the server, and returns the model to the caller.
 */
package com.britelio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ShareCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Size;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.britelio.dialog.ChooseWhatShareDialog;
import com.britelio.dialog.ChooseWhatShareInstagramDialog;
import com.britelio.social.PrefsUtils;
import com.britelio.social.SocialUtils;
import com.britelio.social.activities.user.userprofile.UserProfileActivityNew;
import com.britelio.social.client.ApiClient;
import com.britelio.social.client.models.VideoModel;
import com.britelio.videogen.MP4Generator;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Serves both as the click handler for the share buttons and as the listener that
 * ChooseWhatShareDialog reports the chosen action to.
 */
public class ShareVideoActivity extends AppCompatActivity implements View.OnClickListener, ChooseWhatShareDialog.ChooseWhatShareDialogListener {


    /**
     * Passed by goToShare to startActivityForResult; onActivityResult ignores every other request
     * code.
     */
    private static final int REQUEST_CODE_SHARE = 1000;

    /**
     * Set per button in onClick(View); shareVideoLink combines each flag with a null check on the
     * matching URL field.
     */
    private boolean canShareVideo;
	private boolean canShareUrl;

    /**
     * Package name of the target app, or null for buttonShareOther, in which case goToShare leaves
     * the intent unrestricted so the chooser lists every handler.
     */
    private String chooseTypeShare;
	/**
	 * Intent extra keys read in onCreate; a missing string extra leaves the matching field null.
	 */
	public static final String EXTRA_VIDEO_MODEL = "__video_model__";
    public static final String EXTRA_SHARE_MESSAGE = "__share_message__";
    public static final String EXTRA_SHARE_URL = "__share_url__";
    public static final String EXTRA_SHARE_VIDEO_URL = "__share_video_url__";
    public static final String EXTRA_VIDEO_ID = "__video_id__";

    

    private String shareMessage;
    private String shareUrl;
    /**
     * Starts as the remote URL from the intent and is replaced by the local file path once
     * DownloadVideoToShareRunnable finds the downloaded file on disk.
     */
    private String shareVideoUrl;
    private String idVideo;
    /**
     * Output path of the converted feed video; set before conversion starts and deleted in
     * onActivityResult when the feed action was the last one.
     */
    private String shareVideoUrl_insta_feed;
    private TextView textViewProgress;
    private ProgressBar progressBar;
    private View progressContainer;
    private View shareButtonsContainer;
    private AVLoadingIndicatorView indicatorView;
    private RelativeLayout indicatorLayout;

	/**
	 * Preferences helper created in onCreate.
	 */
	private PrefsUtils prefs;

	/**
	 * Id of the last action passed to onClick(long,int), compared against button ids in
	 * onActivityResult.
	 */
	long viewPushedButton;

    /**
     * Parcelable read from the intent extras; when it is null, onActivityResult neither counts the
     * share nor finishes.
     */
    protected VideoModel model;

	/**
	 * Does blocking network I/O, so it is only called from DownloadVideoToShareRunnable's thread.
	 * The file name is the last URL segment. If "britelio" occurs after its start, the prefix is
	 * dropped: "x_britelio12.mp4" becomes "britelio12.mp4". At index 0 the name is kept as is.
	 */
	private String getVideoUrlinLocal(String shareVideoUrl){

		String[] explode = shareVideoUrl.split("/");

		String nameVideo = explode[explode.length - 1];

		int pos = nameVideo.indexOf("britelio");
		if(pos > 0){
			nameVideo = nameVideo.substring(pos);
		}

		// Same folder that is rebuilt inline for the download target and the preference key
		// further down, so the three paths match.
		String dir_created = Environment.getExternalStorageDirectory()+"/"+Environment.DIRECTORY_DCIM+"/Britelio/";

		File f = new File(dir_created);
		if(!f.exists()){
			f.mkdirs();
		}

		File f1= new File(dir_created+nameVideo);

		// An existing file with the same name is reused without any network call, so a second
		// share of the same video skips the download.
		if(!f1.exists()) {

			OkHttpClient client = new OkHttpClient.Builder().build();
			Request request = new Request.Builder().url(shareVideoUrl).get().build();

			Response response;
			try {
				// execute() blocks until the response arrives, which is why this runs off the UI
				// thread.
				response = client.newCall(request).execute();

				// A non-success response writes nothing, so no file appears and the caller keeps
				// the remote URL.
				if (response.isSuccessful()) {
					downloadFile(response.body().byteStream(), Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/Britelio/" + nameVideo);

				}

				// Stores a false flag keyed by the full local path once the request returns,
				// whether or not the response was successful.
				new PrefsUtils(SEM.getContext()).putBoolean(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/Britelio/" + nameVideo, false);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The path is returned even when nothing was written; callers test File.exists() to tell
		// success from failure.
		return dir_created+nameVideo;
	}

	/**
	 * Copies the stream to the named file in 4096-byte chunks.
	 */
	private void downloadFile(InputStream is, String filename) {

		final int BUFFER_SIZE = 4096;
		FileOutputStream fos = null;

		try {

			final File destinationFile = new File(filename);
			fos = new FileOutputStream(destinationFile);

			final byte[] buffer = new byte[BUFFER_SIZE];

			long bytesDownloaded = 0;

			int currentReadSize;
			// read returns -1 at end of stream; the > 0 test ends the loop there.
			while ((currentReadSize = is.read(buffer, 0, buffer.length)) > 0) {
				fos.write(buffer, 0, currentReadSize);
				bytesDownloaded += currentReadSize;
			}

			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// A partial file would be taken for the whole video by the next share.
			new File(filename).delete();
		} finally {
			// Closes the output stream, then the input stream; errors while closing are ignored.
			if (fos != null) {
				try {
					fos.close();
					is.close();
				} catch (IOException e) {
				}
			}


		}


	}

    /**
     * Only reads extras and binds views; nothing is downloaded until a share button is pressed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_video);

        if (getIntent().hasExtra(EXTRA_SHARE_MESSAGE)) {
            shareMessage = getIntent().getStringExtra(EXTRA_SHARE_MESSAGE);
        }
        if (getIntent().hasExtra(EXTRA_SHARE_VIDEO_URL)) {
            shareVideoUrl = getIntent().getStringExtra(EXTRA_SHARE_VIDEO_URL);

        }
        if (getIntent().hasExtra(EXTRA_SHARE_URL)) {
            shareUrl = getIntent().getStringExtra(EXTRA_SHARE_URL);
        }
        if (getIntent().hasExtra(EXTRA_VIDEO_ID)) {
            idVideo = getIntent().getStringExtra(EXTRA_VIDEO_ID);
        }

        shareButtonsContainer = findViewById(R.id.shareButtonsContainer);

		indicatorView = (AVLoadingIndicatorView) findViewById(R.id.indicatorView);
		indicatorLayout = (RelativeLayout) findViewById(R.id.indicatorLayout);

		// Unlike the string extras, this is read without a hasExtra check.
		model = getIntent().getExtras().getParcelable(EXTRA_VIDEO_MODEL);

		prefs = new PrefsUtils(this);
    }

    /**
     * Acts on the request code alone; resultCode is not read, so returning from the chooser counts
     * as a share.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_SHARE) {


			// The feed copy always has the same name (insta_feed.mp4) and is regenerated on every
			// feed share, so it is removed once the share returns.
			if(viewPushedButton == R.id.buttonShareInstagramFeed){
				File file = new File(shareVideoUrl_insta_feed);
				if(file.exists()){
					file.delete();
				}
			}

			if(model != null) {
				// Server-side increment runs asynchronously; its outcome is ignored by the empty
				// listener.
				SocialUtils.incCurrentVideoShares(this, ApiClient.getInstance().createServiceApi(), new PrefsUtils(this).getUserSessionId(), model, new SocialUtils.OnVideoOperationCompletedListener() {
					@Override
					public void onVideoOperationCompleted(boolean ok, int error) {

					}
				});

				Intent dat = new Intent();
				// Local count is bumped so the caller sees it at once, e.g. "7" becomes "8".
				model.shares = String.valueOf(Integer.parseInt(model.shares) + 1);


				dat.putExtra("videomodel", model);
				// The caller receives the updated model under the "videomodel" key.
				setResult(RESULT_OK, dat);

				this.finish();
			}
        }
    }

    /**
     * Maps each button to a target package and to whether a video file and/or a link may be sent,
     * then checks that the package is installed.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.buttonShareFacebook:
				chooseTypeShare = "com.facebook.katana";
				canShareVideo = true;
				canShareUrl = true;
                break;

            case R.id.buttonShareMessenger:
				chooseTypeShare = "com.facebook.orca";
				canShareVideo = true;
				canShareUrl = true;
                break;

            case R.id.buttonShareWhatsapp:
				chooseTypeShare = "com.whatsapp";
				canShareVideo = true;
				canShareUrl = true;
                break;

            case R.id.buttonShareViber:
				chooseTypeShare = "com.viber.voip";
				canShareVideo = true;
				canShareUrl = true;
                break;

            case R.id.buttonShareGPlus:
				chooseTypeShare = "com.google.android.apps.plus";
				canShareVideo = true;
				canShareUrl = false;
                break;

            case R.id.buttonShareTwitter:
				chooseTypeShare = "com.twitter.android";
				canShareVideo = true;
				canShareUrl = true;
                break;

            case R.id.buttonShareOther:
				chooseTypeShare = null;
				canShareVideo = true;
				canShareUrl = true;
                break;

            case R.id.buttonShareYoutube:
					chooseTypeShare = "com.google.android.youtube";
				canShareVideo = true;
				canShareUrl = false;
                break;

            case R.id.buttonShareSnapchat:
				chooseTypeShare = "com.snapchat.android";
				canShareVideo = true;
				canShareUrl = true;
                break;

            case R.id.buttonShareEmail:
				chooseTypeShare = "com.google.android.gm";
				canShareVideo = true;
				canShareUrl = true;
                break;

            case R.id.buttonShareInstagram:
				chooseTypeShare = "com.instagram.android";
				canShareVideo = true;
				canShareUrl = false;
                break;

            // Gallery leaves the screen at once and skips the install check.
            case R.id.buttonShareGallery:
                returnToUserProfile();
                return;

            // Unknown ids keep the package and flags from the previous click.
            default:
                break;
        }

		PackageManager packageManager = getPackageManager();
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launchable activity, which selects the dialog below.
        Intent i = packageManager.getLaunchIntentForPackage(chooseTypeShare);
        if (i != null) {

			// The view id is passed on, but the action chosen later is one of the two fixed ids in
			// shareVideoLink.
			shareVideoLink(v.getId());

        } else {
            //se l'app di condivisione NON è installata

            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage(getString(R.string.app_for_share_not_installed));
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }

            });
            alertDialog.show();

        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The clear-task flags leave the profile screen as the only activity in the new task.
     */
    private void returnToUserProfile() {
        Intent intent = new Intent(this, UserProfileActivityNew.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * With both a video URL and a link available, the dialog lets the user pick. Otherwise at most
     * one branch below runs, because both true would have met the first test. E.g. the
     * buttonShareYoutube branch sets canShareUrl false, so with a video URL only the download
     * branch runs.
     */
    private void shareVideoLink(final int buttonId){

		//controllo se il video ha un link su cui puntare
		if(canShareVideo && shareVideoUrl != null && canShareUrl && shareUrl != null) {
			ChooseWhatShareDialog cwsd = new ChooseWhatShareDialog(buttonId);
			cwsd.setVideoHasShareLink(true);
			cwsd.setVideoHasLocalLink(true);

			cwsd.show(getFragmentManager(), "dialog_link");
		}
        else{

		// buttonShareEmail here stands for "share the video file", whichever button was pressed;
		// chooseTypeShare still decides the receiving package.
		if (canShareVideo && shareVideoUrl != null) {
			try {
				onClick(R.id.buttonShareEmail,0);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		// buttonShareFacebook here stands for "share the link as text".
		if (canShareUrl && shareUrl != null) {
			try {
				onClick(R.id.buttonShareFacebook,0);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		}
	}

    /**
     * When this screen is the root of its task, back would close the app, so the profile is opened
     * instead.
     */
    public void onBack(View view) {
        if (isTaskRoot()) {
            returnToUserProfile();
        } else {
            onBackPressed();
        }
    }

    /**
     * Builds the send intent for the given action id and opens a chooser. The email and snapchat
     * ids send the file at shareVideoUrl, the feed id sends the converted copy, and the facebook
     * id sends text.
     */
    public void goToShare(long id){

		Intent shareIntent = null;

		if( id== R.id.buttonShareEmail || id==R.id.buttonShareSnapchat){//parte il concat dell'intent per la condivisione video+messaggio
			shareIntent = ShareCompat.IntentBuilder.from(this).setType("video/*").setText(shareMessage == null ? "" : shareMessage).getIntent();
			// Uri.fromFile needs shareVideoUrl to be a local path, which holds after a successful
			// download.
			Uri screenshotUri = Uri.fromFile(new File(shareVideoUrl));
			shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
		}
		if(id==R.id.buttonShareInstagramFeed){
			shareIntent = ShareCompat.IntentBuilder.from(this).setType("video/*").setText(shareMessage == null ? "" : shareMessage).getIntent();
			Uri screenshotUri = Uri.fromFile(new File(shareVideoUrl_insta_feed));
			shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
			// The custom action sends the intent to the feed flow instead of ACTION_SEND.
			shareIntent.setAction("com.instagram.share.ADD_TO_FEED");


		}
		if(id==R.id.buttonShareFacebook){//parte l'intent per la condivisione del link (uri + messaggio)
			// The link is built from idVideo alone; the format string has a single %s.
			String urlToPlay = String.format("https://www.videoshare.example/video?id=%s", idVideo);
			 // A null message gives just the URL; otherwise message, a space and the URL.
			 shareIntent = ShareCompat.IntentBuilder.from(this).setType("text/plain").setText((shareMessage == null ? "" : shareMessage+" ")+urlToPlay).getIntent();
		}

		// An empty or null message falls back to the subject "video" and sets no title.
		if(shareMessage != null && !shareMessage.isEmpty()) {
			shareIntent.putExtra(Intent.EXTRA_TITLE, shareMessage);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareMessage);
		} else {
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "video");
		}

		if(chooseTypeShare != null) {
			shareIntent.setPackage(chooseTypeShare);
		}

		// The chooser result returns to onActivityResult under REQUEST_CODE_SHARE.
		startActivityForResult(Intent.createChooser(shareIntent, "Share..."), REQUEST_CODE_SHARE);
	}

	@Override
	public void onClick(final long id, final int buttonId) throws IOException, SQLException {

		// Recorded first so onActivityResult knows which action produced the result.
		viewPushedButton = id;

		if( id== R.id.buttonShareEmail){

			final ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Downloading Video...");
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);
			// Not cancelable, so the user waits until the download thread reports back.
			progressDialog.show();

			DownloadVideoToShareRunnable longRunningRunnable = new DownloadVideoToShareRunnable();

			longRunningRunnable.setOnCompleteListener(new OnCompleteListener() {
				@Override
				public void onComplete() {

					// onComplete is called from the download thread, so the dialog is dismissed
					// through the UI thread. Nothing is shared when the download failed.
					final boolean downloaded = new File(shareVideoUrl).exists();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							progressDialog.dismiss();
							if (!downloaded) {
								Toast.makeText(ShareVideoActivity.this, R.string.connection_error, Toast.LENGTH_LONG).show();
							}

						}
					});
					if (!downloaded) {
						return;
					}

					// For the Instagram package the user is asked next how to share, with the
					// local path handed over.
					if("com.instagram.android".equals(chooseTypeShare)){
						ChooseWhatShareInstagramDialog cwsi = new ChooseWhatShareInstagramDialog(buttonId);
						cwsi.setVideoUrl(shareVideoUrl);
						cwsi.show(getFragmentManager(), "dialog_video_instagram");
					}
					else {

						goToShare(id);
					}

				}
			});

			// Runs the download off the UI thread because getVideoUrlinLocal blocks on the
			// network.
			Thread threadDownload = new Thread(longRunningRunnable);
			threadDownload.start();
		}
		// Reads shareVideoUrl as a file on disk, so it presumes the download step has already
		// swapped in the local path.
		if(id==R.id.buttonShareInstagramFeed){

			String folderInstagram = "Britelio"+ File.separatorChar + "instagram_feed";

			File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), folderInstagram);

			if (!mediaStorageDir.exists()) {
				mediaStorageDir.mkdirs();
			}

			// A fixed file name, so each conversion overwrites the previous one.
			shareVideoUrl_insta_feed = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separatorChar + folderInstagram + File.separatorChar + "insta_feed.mp4";

			final ProgressDialog pd = new ProgressDialog(this);
			MP4Generator mp4Gen = new MP4Generator();
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(shareVideoUrl);
			int width = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
			int height = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

			boolean isPortrait = true;
			// A square video counts as landscape: 1080x1080 gives height <= width, so isPortrait
			// is false and Size(16,9) is used; 720x1280 gives Size(4,4).
			if(height <= width) {
				isPortrait = false;
			}

			retriever.release();


			// Callbacks touch dialogs through runOnUiThread, since they may arrive off the UI
			// thread.
			MP4Generator.MP4GeneratorListener listener = new MP4Generator.MP4GeneratorListener() {
				@Override
				public void onStart() {

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pd.setMessage("Generating Video...");
							pd.setCancelable(false);
							pd.setIndeterminate(true);

							pd.show();
						}
					});

				}

				@Override
				public void onProgress(String file, float progress) {

				}

				@Override
				public void onCompleted(String file) {

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
							System.out.println("DONE");

							// Shares shareVideoUrl_insta_feed, which now holds the converted
							// video.
							goToShare(id);
						}
					});


				}

				@Override
				public void onError(Exception e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
							Toast.makeText(ShareVideoActivity.this, R.string.video_gen_error, Toast.LENGTH_LONG).show();
						}
					});
				}
			};

			Size size;
			if (isPortrait) {
				size = new Size(4, 4);
			} else {
				size = new Size(16, 9);
			}
			// Passes the source path, the chosen Size, the output path, the orientation and the
			// listener; the result is reported only through the listener.
			mp4Gen.convertVideoTo45(getApplicationContext(), shareVideoUrl, size, shareVideoUrl_insta_feed, isPortrait, listener);
		}



		if(id==R.id.buttonShareFacebook){
			goToShare(id);
		}
		// Sends the file at shareVideoUrl directly, so it relies on that being a local path
		// already.
		if(id==R.id.buttonShareSnapchat){
			goToShare(id);
		}
    }

	/**
	 * Runs the download, then calls the listener on the same worker thread.
	 */
	public class DownloadVideoToShareRunnable implements Runnable {

		private OnCompleteListener onCompleteListener;

		public DownloadVideoToShareRunnable() {
		}

		public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
			this.onCompleteListener = onCompleteListener;
		}

		@Override
		public void run() {

			try {
				// Swaps the remote URL for the local file path, so later steps (metadata reading,
				// file Uri, the Instagram dialog) see a path on disk.
				// A failed download leaves no file; the remote URL is then kept for the next try.
				String localVideoUrl = getVideoUrlinLocal(shareVideoUrl);
				if (new File(localVideoUrl).exists()) {
					shareVideoUrl = localVideoUrl;
				}

				onCompleteListener.onComplete();

			} catch (Exception e) {
				System.out.print(e.getMessage());
			}

		}
	}

	/**
	 * Signals the end of the download without a result; the listener checks the file on disk
	 * instead.
	 */
	public interface OnCompleteListener {
		void onComplete();
	}
}
