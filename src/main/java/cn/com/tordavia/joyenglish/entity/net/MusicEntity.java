/*
 * Describes one song, stored as a row of the music_cache table through ORMLite and passed between
 * Android components as a Parcelable. Only the fields annotated @DatabaseField are persisted;
 * type, imageUrl, name, isFavorate and isplay live only in memory, and type and isplay are also
 * left out of the parcel. The favorite state is held twice, as the Boolean isFavorate and the int
 * favoriteStatu, and each one's setter updates the other. Local cache paths for the song and its
 * lyric are built from their URLs by hashing the URL and keeping its extension.
 */
package cn.com.tordavia.joyenglish.entity.net;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.com.tordavia.joyenglish.AppConfig;
import cn.com.tordavia.joyenglish.utils.EncryptUtil;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;

@DatabaseTable(tableName = MusicEntity.TABLE_NAME)
public class MusicEntity extends BaseApiEntity implements Parcelable {

	public static final String TABLE_NAME = "music_cache";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_IMAGE = "image";
	public static final String COLUMN_SONG_URL = "url";
	public static final String COLUMN_LYRIC_URL = "lyric_url";
	public static final String COLUMN_IS_FAVORITE = "favorite_statu";
	public static final String COLUMN_IS_DOWNLOAD = "download_statu";
	public static final String COLUMN_TIMESTAMP = "timestamp";

	private int type;
	/**
	 * id is the primary key of the cache table.
	 */
	@DatabaseField(columnName = COLUMN_ID, id = true)
	private int id;
	private String imageUrl;
	private String name;
	@DatabaseField(columnName = COLUMN_NAME)
	private String title;
	@DatabaseField(columnName = COLUMN_SONG_URL)
	private String url;
	/**
	 * Persisted in the lyric_url column and used by getCacheLyricPath as the lyric source URL.
	 */
	@DatabaseField(columnName = COLUMN_LYRIC_URL)
	private String contentImage;
	/**
	 * Not persisted; it follows favoriteStatu only when it is set through the setters or rebuilt
	 * from a parcel.
	 */
	private Boolean isFavorate = false;
	@DatabaseField(columnName = COLUMN_IS_FAVORITE)
	private int favoriteStatu;
	@DatabaseField(columnName = COLUMN_IS_DOWNLOAD)
	private int downloadStatu;
	@DatabaseField(columnName = COLUMN_TIMESTAMP)
	private int timeStamp;
	@DatabaseField(columnName = COLUMN_IMAGE)
	private String titleImage;
	private boolean isplay;

	public MusicEntity() {
		super();
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so reordering one side without
	 * the other shifts every later value. isFavorate is rebuilt with > 0, so any positive
	 * favoriteStatu reads as favorite here, while setFavoriteStatu treats only 1 as favorite.
	 */
	public MusicEntity(Parcel source) {
		id = source.readInt();
		name = source.readString();
		imageUrl = source.readString();
		title = source.readString();
		url = source.readString();
		contentImage = source.readString();
		favoriteStatu = source.readInt();
		isFavorate = favoriteStatu > 0;
		downloadStatu = source.readInt();
		timeStamp = source.readInt();
		titleImage = source.readString();
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Uses titleImage first and falls back to imageUrl when titleImage is null or empty; if both
	 * are unset it returns imageUrl as it is, which may be null.
	 */
	public String getImage() {
		String path = titleImage;
		if (TextUtils.isEmpty(path)) {
			path = imageUrl;
		}
		return path;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleImage() {
		return titleImage;
	}

	public void setTitleImage(String titleImage) {
		this.titleImage = titleImage;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
		if (null != url && url.equalsIgnoreCase("null")) {
		}
	}

	public String getContentImage() {
		return contentImage;
	}

	public void setContentImage(String contentImage) {
		this.contentImage = contentImage;
	}

	public Boolean getIsFavorate() {
		return isFavorate;
	}

	/**
	 * true stores favoriteStatu 1 and false stores 0; a null argument throws NullPointerException
	 * when it is unboxed.
	 */
	public void setIsFavorate(Boolean isFavorate) {
		this.isFavorate = isFavorate;
		this.favoriteStatu = isFavorate ? 1 : 0;
	}

	public boolean getIsplay() {
		return isplay;
	}

	public void setIsplay(boolean isplay) {
		this.isplay = isplay;
	}

	public int getFavoriteStatu() {
		return favoriteStatu;
	}

	public void setFavoriteStatu(int favoriteStatu) {
		this.favoriteStatu = favoriteStatu;
		// Only the exact value 1 counts as favorite, so 0, 2 or a negative value all set
		// isFavorate to false.
		isFavorate = 1 == favoriteStatu ? true : false;
	}

	/**
	 * Any positive downloadStatu counts as downloaded.
	 */
	public boolean isDownload() {
		return downloadStatu > 0;
	}

	public int getDownloadStatu() {
		return downloadStatu;
	}

	public void setDownloadStatu(int downloadStatu) {
		this.downloadStatu = downloadStatu;
	}

	public int getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(int timeStamp) {
		this.timeStamp = timeStamp;
	}

	/**
	 * Returns an empty string unless url is non-empty, contains both '/' and '.', and does not end
	 * in '/'. Otherwise the path is the download cache directory, a separator, EncryptUtil.Md5 of
	 * the whole url (query included), then the extension from getFileName. For example, a url
	 * ending in 'dir/song.mp3?v=2' yields the cache directory, '/', the hash of the full url, then
	 * '.mp3'.
	 */
	public String getCacheMusicPath() {
		return !TextUtils.isEmpty(url) && url.contains("/") && url.contains(".")
				&& !url.endsWith("/") ? AppConfig.PATH_DOWNLOAD_CACHE
				+ File.separator + EncryptUtil.Md5(url)
				+ getFileName(url) : "";
	}

	/**
	 * Applies the same rule as getCacheMusicPath to contentImage, so the song and lyric files
	 * share one directory and differ by their hash.
	 */
	public String getCacheLyricPath() {
		return !TextUtils.isEmpty(contentImage) && contentImage.contains("/")
				&& contentImage.contains(".") && !contentImage.endsWith("/") ? AppConfig.PATH_DOWNLOAD_CACHE
				+ File.separator
				+ EncryptUtil.Md5(contentImage)
				+ getFileName(contentImage) : "";
	}

	/**
	 * Cuts the string at the first '?', then returns everything from the last '.' onward, the dot
	 * included. The cut string must still contain a '.', because otherwise lastIndexOf returns -1
	 * and substring throws StringIndexOutOfBoundsException.
	 */
	private String getFileName(String url) {
		if (url.contains("?")) {
			url = url.substring(0, url.indexOf("?"));
		}
		return url.substring(url.lastIndexOf("."));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(imageUrl);
		dest.writeString(title);
		dest.writeString(url);
		dest.writeString(contentImage);
		dest.writeInt(favoriteStatu);
		dest.writeInt(downloadStatu);
		dest.writeInt(timeStamp);
		dest.writeString(titleImage);
	}

	/**
	 * Android finds this factory by the exact field name CREATOR, and it delegates to the Parcel
	 * constructor.
	 */
	public static final Creator<MusicEntity> CREATOR = new Creator<MusicEntity>() {

		@Override
		public MusicEntity createFromParcel(Parcel source) {
			return new MusicEntity(source);
		}

		@Override
		public MusicEntity[] newArray(int size) {
			return new MusicEntity[size];
		}
	};
}
