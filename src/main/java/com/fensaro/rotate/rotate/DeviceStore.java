/*
 * Keeps one shared store for the current track's title, artist, album and genre, plus one list of
 * file entries for each medium type. Incoming frames are decoded here: parseInfo fills the text
 * fields, and parseItem appends entries to the list chosen by getCurrentList from the DAB data's
 * type. The getters turn a missing field into an empty string, so callers can show them without
 * null checks. clearLists empties the per-medium lists before a fresh listing.
 */
package com.fensaro.rotate.rotate;

import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate.data.audio.DabData;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceStore {
	/**
	 * Created eagerly when the class loads, so getInstance normally returns this same object.
	 */
	private static DeviceStore instance = new DeviceStore();
	private String genre;
	private String artist;
	private String album;
	private String title;

	public List<ItemInfo> allItems = new ArrayList<>();
	public List<ItemInfo> usbItems = new ArrayList<>();
	public List<ItemInfo> sdItems = new ArrayList<>();
	public List<ItemInfo> discItems = new ArrayList<>();
	public List<ItemInfo> cloudItems = new ArrayList<>();
	public List<ItemInfo> localItems = new ArrayList<>();
	/**
	 * Fallback list that the list screen shows when its mode and the source type disagree;
	 * clearLists leaves it and allItems untouched.
	 */
	public List<ItemInfo> defaultItems = new ArrayList<>();
	/**
	 * Becomes true once parseInfo has set any of the four text fields; it is only reset through
	 * setLoaded.
	 */
	private boolean loaded = false;

	public static DeviceStore getInstance() {
		if (instance == null)
			instance = new DeviceStore();
		return instance;
	}

	public void clearLists() {
		usbItems.clear();
		sdItems.clear();
		discItems.clear();
		cloudItems.clear();
		localItems.clear();
	}

	/**
	 * Type 1 selects sd, 2 usb, 3 disc, 4 local and 5 cloud; any other type gives null, and
	 * parseItem then drops the entry.
	 */
	public List<ItemInfo> getCurrentList() {
		DabData d = DspDataManager.getInstance().getProcessor().getDabData();
		switch (d.getType()) {
		case 3:
			return getInstance().discItems;
		case 2:
			return getInstance().usbItems;
		case 1:
			return getInstance().sdItems;
		case 4:
			return getInstance().localItems;
		case 5:
			return getInstance().cloudItems;
		}
		return null;
	}

	/**
	 * One entry of the medium's file list (ZA subtype 6): byte 4 is 0 on the last entry, bytes 5
	 * to 8 the entry's id (big-endian, sent back to play it), byte 9 the text encoding as in
	 * parseInfo (1 UTF-16LE, else GB2312) and the name follows. It joins the current source's list.
	 */
	public void parseItem(byte[] data) {
		List<ItemInfo> list = getCurrentList();
		// More than 10 bytes are required so at least one name byte follows the header, which ends
		// at index 9.
		if (list == null || data.length <= 10) {
			return;
		}
		ItemInfo item = new ItemInfo();
		// Byte 5 is widened to long before the shift so a high bit stays positive: bytes 80 00 00
		// 01 give 2147483649, not a negative int.
		item.setLength(((long) (data[5] & 0xFF) << 24) | ((data[6] & 0xFF) << 16) | ((data[7] & 0xFF) << 8) | (data[8] & 0xFF));
		item.setUrl(MusicPlayback.decodeString(Arrays.copyOfRange(data, 10, data.length),
				data[9] == 1 ? "UTF-16LE" : "gb2312"));
		list.add(item);
	}

	public String getGenre() {
		return (genre == null) ? "" : genre;
	}

	public String getAlbum() {
		return (album == null) ? "" : album;
	}

	public String getTitle() {
		return (title == null) ? "" : title;
	}

	public String getArtist() {
		return (artist == null) ? "" : artist;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setGenre(String data) {
		genre = data;
	}

	public void setAlbum(String data) {
		album = data;
	}

	public void setTitle(String data) {
		title = data;

	}

	public void setArtist(String data) {
		artist = data;
	}

	public void setLoaded(boolean st) {
		loaded = st;
	}

	/**
	 * Frame layout: byte 5 selects the encoding (1 means UTF-16LE, otherwise GB2312), byte 6
	 * selects the field (0 title, 1 artist, 2 album, 3 genre), and the text starts at byte 7. A
	 * 7-byte frame has no text and clears the selected field; frames shorter than 7 bytes are
	 * ignored.
	 */
	public void parseInfo(byte[] data) {
		String unicodeString;
		if (data.length < 8) {
			if(data.length == 7)
			{
				switch (data[6]) {
				case 0:
					loaded = true;
					setTitle("");
					break;
				case 1:
					loaded = true;
					setArtist("");
					break;
				case 2:
					loaded = true;
					setAlbum("");
					break;
				case 3:
					loaded = true;
					setGenre("");
				case 4:
				default:
				}
			}
			return;
		}
		byte[] info = Arrays.copyOfRange(data, 7, data.length);
		String defaultString;
		defaultString = "gb2312";
		String debugText = MusicPlayback.decodeString(info, defaultString);
		// Logging only: the same bytes are decoded three ways for comparison, and none of these
		// results is stored.
		LogUtils.info((int) data[5] + " infobuf:" + LogUtils.bytesToHex(info) + " gb2312:"
				+ debugText + " utf16: "
				+ MusicPlayback.decodeString(info, "utf-16") + " unicode:"
				+ MusicPlayback.decodeString(info, "Unicode"));
		if(data[5] == 1)
			unicodeString = "UTF-16LE";
		else
			unicodeString = defaultString;
		// The length check guarantees that index 8 exists. A leading FF FE byte-order mark
		// switches the charset to "UTF-16", which reads the mark as little-endian and leaves it
		// out of the text.
		if (data.length > 8) {
			if (((data[7]) & (0xff)) == 0xff && ((data[8]) & (0xff)) == 0xfe) {
				LogUtils.info("==utf16 info==");
				unicodeString = "UTF-16";
			}
		}
		// Selector 4 and any unknown value return without changing loaded or any field.
		switch (data[6]) {
		case 0:
			loaded = true;
			setTitle(MusicPlayback.decodeString(info, unicodeString));
			break;
		case 1:
			loaded = true;
			setArtist(MusicPlayback.decodeString(info, unicodeString));
			break;
		case 2:
			loaded = true;
			setAlbum(MusicPlayback.decodeString(info, unicodeString));
			break;
		case 3:
			loaded = true;
			setGenre(MusicPlayback.decodeString(info, unicodeString));
			break;
		case 4:
		default:
			return;
		}
	}
}
