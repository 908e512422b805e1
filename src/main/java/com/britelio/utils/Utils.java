/*
 * Converts generated API client models (video items, packages, user profiles, tags, comments,
 * categories) and Gson-parsed maps into the app's own display models. It also offers two small
 * helpers: one reads a stream into a string and one chooses portrait or landscape for a set of
 * images. Each single-item converter builds a fresh model and copies fields, turning many numeric
 * values into strings by concatenation. Each list converter walks its input in order and delegates
 * to the matching single-item converter, so the output matches the input in size and order. Every
 * method is static and shares no state.
 */
package com.britelio.utils;

import android.graphics.BitmapFactory;

import com.google.gson.internal.LinkedTreeMap;
import com.britelio.SEM;
import com.britelio.framemanager.ImageInfo;
import com.britelio.social.client.models.BannerModel;
import com.britelio.social.client.models.CategoryModel;
import com.britelio.social.client.models.CommentModel;
import com.britelio.social.client.models.DownloadPackModel;
import com.britelio.social.client.models.TagModel;
import com.britelio.social.client.models.ThumbModel;
import com.britelio.social.client.models.TopPhlayerModel;
import com.britelio.social.client.models.UserModel;
import com.britelio.social.client.models.VideoModel;

import io.swagger.client.model.PackageItem;
import io.swagger.client.model.TagItem;
import io.swagger.client.model.UserProfile;
import io.swagger.client.model.VideoCategory;
import io.swagger.client.model.VideoComment;
import io.swagger.client.model.VideoItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Utils {


    /**
     * Reads the stream line by line and joins the lines with no separator, because readLine drops
     * line terminators: an input of "a\nb\n" yields "ab". A null stream returns an empty string.
     * The finally block closes the stream even when reading throws, and the IOException still
     * reaches the caller. Characters are decoded with the platform default charset of
     * InputStreamReader.
     */
    public static String streamToString(InputStream stream) throws IOException {
        String result = "";
        if (stream != null) {
            StringBuilder sb = new StringBuilder();
            String line;

            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
            } finally {
                stream.close();
            }
            result = sb.toString();
        }
        return result;
    }


    /**
     * Counts the images whose full image is narrower than it is tall, and picks PORTRAIT when that
     * count reaches half the list size, using integer division. Square images count as landscape.
     * With 5 images, half is 2, so 2 portrait images already give PORTRAIT. An empty list gives
     * half 0 and count 0, so it also returns PORTRAIT.
     */
    public static SEM.FormatModality checkFormatImages(List<ImageInfo> imagesList) {
        SEM.FormatModality formatModality = SEM.FormatModality.LANDSCAPE;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        int countPortrait = 0;
        for (ImageInfo imageInfo : imagesList) {
            if (imageInfo.fullImage.getWidth() < imageInfo.fullImage.getHeight())
                countPortrait++;
        }

        int halft = imagesList.size() / 2;

        formatModality = countPortrait >= halft ? SEM.FormatModality.PORTRAIT : SEM.FormatModality.LANDSCAPE;

        return formatModality;
    }

    /**
     * Copies a VideoItem field by field. The counts (likes, comments, views, shares) and the
     * category become strings through concatenation, so a null value turns into the text "null"
     * instead of failing. The timestamp is read with longValue, so a null timestamp throws
     * NullPointerException.
     */
    public static VideoModel toVideoModel(VideoItem videoItem) {
        VideoModel videoModel = new VideoModel();
        videoModel.username = videoItem.getUsername();
        videoModel.streamPath = videoItem.getStreamPath();
        videoModel.originalName = videoItem.getOriginalName();
        videoModel.filePath = videoItem.getPath();
        videoModel.hasLiked = videoItem.getLiked();
        videoModel.likes = videoItem.getLikes() + "";
        videoModel.id = videoItem.getId();
        videoModel.category = videoItem.getCategory() + "";
        videoModel.image = videoItem.getThumbnail();
        videoModel.numberOfComments = videoItem.getComments() + "";
        videoModel.numberOfViews = videoItem.getViews() + "";
        videoModel.shareLink = videoItem.getShareableLink();
        videoModel.shares = videoItem.getShares() + "";
        videoModel.title = videoItem.getTitle();
        videoModel.timestamp = videoItem.getTimestamp().longValue();
        videoModel.userId = videoItem.getUserid();
        videoModel.username = videoItem.getUsername();
        videoModel.userImage = videoItem.getUserImage();
        return videoModel;
    }

    /**
     * Rebuilds a VideoModel from an untyped map whose keys match the VideoModel field names. Gson
     * stores every JSON number in such a map as a Double, so id, timestamp and userId are cast to
     * Double and then narrowed. A missing key for any of those three throws NullPointerException.
     * The count fields are cast to String, so they must have been stored as strings, or a
     * ClassCastException is thrown.
     */
    public static VideoModel toVideoModel(LinkedTreeMap linkedTreeMap) {
        VideoModel videoModel = new VideoModel();
        videoModel.username = (String) linkedTreeMap.get("username");
        videoModel.streamPath = (String) linkedTreeMap.get("streamPath");
        videoModel.originalName = (String) linkedTreeMap.get("originalName");
        videoModel.filePath = (String) linkedTreeMap.get("filePath");
        videoModel.hasLiked = (Boolean) linkedTreeMap.get("hasLiked");
        videoModel.likes = (String) linkedTreeMap.get("likes");
        videoModel.id = ((Double) linkedTreeMap.get("id")).intValue();
        videoModel.category = (String) linkedTreeMap.get("category");
        videoModel.image = (String) linkedTreeMap.get("image");
        videoModel.numberOfComments = (String) linkedTreeMap.get("numberOfComments");
        videoModel.numberOfViews = (String) linkedTreeMap.get("numberOfViews");
        videoModel.shareLink = (String) linkedTreeMap.get("shareLink");
        videoModel.shares = (String) linkedTreeMap.get("shares");
        videoModel.title = (String) linkedTreeMap.get("title");
        videoModel.timestamp = ((Double) linkedTreeMap.get("timestamp")).longValue();
        videoModel.userId = ((Double) linkedTreeMap.get("userId")).intValue();
        videoModel.userImage = (String) linkedTreeMap.get("userImage");
        return videoModel;
    }


    /**
     * Maps a package to a banner. The category color fills both color fields, the package id fills
     * both the string banner id and the numeric package id, and the name fills both title fields.
     * Duration is narrowed with intValue, which throws on a null duration.
     */
    public static BannerModel toBannerModel(PackageItem packageItem) {
        BannerModel bannerModel = new BannerModel();
        bannerModel.color = packageItem.getCategoryColor();
        bannerModel.colorCategory = packageItem.getCategoryColor();
        bannerModel.description = packageItem.getDescription();
        bannerModel.duration = packageItem.getDuration().intValue();
        bannerModel.idBanner = packageItem.getId() + "";
        bannerModel.nameCategory = packageItem.getCategoryName();
        bannerModel.packageId = packageItem.getId();
        bannerModel.packageTitle = packageItem.getName();
        bannerModel.idCategory = packageItem.getCategoryId();
        bannerModel.preview = packageItem.getPreview();
        bannerModel.title = packageItem.getName();
        return bannerModel;
    }

    /**
     * Works like toBannerModel but also copies the download and hashtag fields and converts size
     * through floatValue, so a null size or duration throws NullPointerException.
     */
    public static DownloadPackModel toPackModel(PackageItem packageItem) {
        DownloadPackModel model = new DownloadPackModel();
        model.colorCategory = packageItem.getCategoryColor();
        model.description = packageItem.getDescription();
        model.duration = packageItem.getDuration().intValue();
        model.nameCategory = packageItem.getCategoryName();
        model.id = packageItem.getId();
        model.idCategory = packageItem.getCategoryId();
        model.preview = packageItem.getPreview();
        model.title = packageItem.getName();
        model.download = packageItem.getDownload();
        model.hashTag = packageItem.getHashtag();
        model.sizeInMb = packageItem.getSize().floatValue();
        return model;
    }


    /**
     * Converts each item in order. A null list throws NullPointerException in the for-each loop.
     */
    public static List<VideoModel> toVideoModelList(List<VideoItem> videoItemList) {
        List<VideoModel> videoList = new ArrayList<>();

        for (VideoItem vi : videoItemList) {
            VideoModel vm = Utils.toVideoModel(vi);
            videoList.add(vm);
        }
        return videoList;
    }

    /**
     * Converts cached video maps to a list of {@link VideoModel}.
     */
    public static List<VideoModel> cacheToVideoModelList(List<LinkedTreeMap> videos) {
        // A map that fails in toVideoModel aborts the whole conversion, and no partial list is
        // returned.
        List<VideoModel> videoList = new ArrayList<>();

        for (LinkedTreeMap vi : videos) {
            VideoModel vm = Utils.toVideoModel(vi);
            videoList.add(vm);
        }
        return videoList;
    }

    public static List<BannerModel> toBannerModelList(List<PackageItem> itemList) {
        List<BannerModel> list = new ArrayList<>();

        for (PackageItem pi : itemList) {
            BannerModel vm = Utils.toBannerModel(pi);
            list.add(vm);
        }
        return list;
    }

    /**
     * Following is the only count with a null check: a null following count becomes an empty
     * string, while a null follower count becomes the text "null". totalVideo takes the size of
     * the videos list and keeps the model's default when that list is null.
     */
    public static UserModel toUserModel(UserProfile userProfile) {
        UserModel model = new UserModel();
        model.email = userProfile.getEmail();
        if (userProfile.getFollowing() != null)
            model.following = userProfile.getFollowing().intValue() + "";
        else
            model.following = "";
        model.id = userProfile.getId();
        model.image = userProfile.getUserImage();
        model.isFollowed = userProfile.getIsFollowed();
        model.likes = userProfile.getLikes();
        model.numberOfFollowers = userProfile.getFollowers() + "";
        if (userProfile.getVideos() != null)
            model.totalVideo = userProfile.getVideos().size();
        model.username = userProfile.getUserName();
        model.views = userProfile.getViews();
        return model;
    }

    /**
     * Keeps only the id, image, view count and user name.
     */
    public static TopPhlayerModel toToPhlayerModel(UserProfile userProfile) {
        TopPhlayerModel model = new TopPhlayerModel();
        model.id = userProfile.getId();
        model.image = userProfile.getUserImage();
        model.numViews = userProfile.getViews();
        model.name = userProfile.getUserName();
        return model;
    }

    public static TagModel toTagModel(TagItem tagItem) {
        TagModel model = new TagModel();
        model.color = tagItem.getColor();
        model.id = tagItem.getId();
        model.msg = tagItem.getText();
        model.name = tagItem.getName();
        return model;
    }

    /**
     * Treats the comment timestamp as milliseconds since the epoch and formats it as
     * day/month/year in the default time zone, so 0 gives 01/01/1970 under UTC. A null timestamp
     * throws NullPointerException. Each call makes its own SimpleDateFormat, so no formatter
     * instance is shared between calls.
     */
    public static CommentModel toCommentModel(VideoComment v) {
        CommentModel cm = new CommentModel();
        cm.id = v.getId();

        Timestamp time = new Timestamp(v.getTimestamp().longValue());
        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        Date d = new Date(time.getTime());
        cm.date = formatter.format(d).toString();
        cm.text = v.getComment();
        cm.userImage = v.getUserImage();
        cm.username = v.getUserName();
        cm.userId = v.getUserId();
        return cm;
    }

    public static CategoryModel toCategoryModel(VideoCategory videoCategory) {
        CategoryModel model = new CategoryModel();
        model.color = videoCategory.getColor();
        model.id = videoCategory.getId();
        model.icon = videoCategory.getIcon();
        model.name = videoCategory.getName();

        return model;
    }

    /**
     * Same pattern as the other list converters: one model per item, in input order.
     */
    public static List<TagModel> toTagModelList(List<TagItem> tagItemList) {
        List<TagModel> list = new ArrayList<>();

        for (TagItem ti : tagItemList) {
            TagModel tm = toTagModel(ti);
            list.add(tm);
        }
        return list;
    }

    public static List<UserModel> toUserModelList(List<UserProfile> userList) {
        List<UserModel> list = new ArrayList<>();

        for (UserProfile up : userList) {
            UserModel um = toUserModel(up);
            list.add(um);
        }
        return list;
    }

    public static List<TopPhlayerModel> toTopPhlayerModelList(List<UserProfile> userList) {
        List<TopPhlayerModel> list = new ArrayList<>();

        for (UserProfile up : userList) {
            TopPhlayerModel um = toToPhlayerModel(up);
            list.add(um);
        }
        return list;
    }

    public static List<CategoryModel> toCategoryModelList(List<VideoCategory> videoCategoryList) {
        List<CategoryModel> list = new ArrayList<>();

        for (VideoCategory up : videoCategoryList) {
            CategoryModel um = toCategoryModel(up);
            list.add(um);
        }
        return list;
    }

    public static List<DownloadPackModel> toPackModelList(List<PackageItem> packageItemList) {
        List<DownloadPackModel> list = new ArrayList<>();

        for (PackageItem pi : packageItemList) {
            DownloadPackModel m = Utils.toPackModel(pi);
            list.add(m);
        }
        return list;
    }

    public static List<CommentModel> toCommentModelList(List<VideoComment> videoCommentsList) {
        List<CommentModel> list = new ArrayList<>();

        for (VideoComment pi : videoCommentsList) {
            CommentModel vm = Utils.toCommentModel(pi);
            list.add(vm);
        }
        return list;
    }

    /**
     * Wraps each path string in its own ThumbModel and keeps the order. A null entry becomes a
     * null path.
     */
    public static List<ThumbModel> toThumbModelList(List<String> itemsList) {
        List<ThumbModel> list = new ArrayList<>();

        for (String s : itemsList) {
            ThumbModel model = new ThumbModel();
            model.thumbPath = s;
            list.add(model);
        }

        return list;
    }

}
