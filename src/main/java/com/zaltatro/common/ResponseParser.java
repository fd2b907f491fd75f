/*
 * Turns raw JSON response text into trimmed JSONObjects whose keys are spelled the same way across
 * responses. After parseJson, each method parses the text and copies the integer status and the
 * error code into a new result. The code is read from error_code or errcode but is always stored
 * as error_code. Only when status is 1 does a method copy a chosen set of fields from data,
 * renaming some keys on the way. List responses rebuild each element into a new object and gather
 * them in an ArrayList under data or data.info. A JSONException, such as a missing key, is printed
 * and makes the result null.
 */
package com.zaltatro.common;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser{
	/**
	 * Parses the text as it is, with no reshaping. Malformed text prints the stack trace and
	 * yields null, so callers must null-check the result.
	 */
	public static JSONObject parseJson(String json){
		JSONObject rs = null;
		try {
			rs = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rs;
	}
	/**
	 * 注册/登录，返回用户信息
	 */
	public static JSONObject parseUserInfo(String json){
		JSONObject rs = null;
		JSONObject tmp;
		try {
			tmp = new JSONObject(json);
			rs = new JSONObject();
			// The cast needs status to arrive as a JSON integer. A quoted "1" or a fractional
			// number throws ClassCastException, which the catch below does not handle, so it
			// reaches the caller. Every parse method below starts with the same cast.
			int status = (Integer)tmp.get("status");
			rs.put("status", status);
			// A missing error_code throws JSONException before status is checked, so even a failed
			// response needs this key or the method returns null.
			rs.put("error_code", tmp.get("error_code"));
			// For a status other than 1, the result holds only status and error_code. For example,
			// {"status":0,"error_code":5} comes back as that same pair with no data key.
			if(status==1){
				// data is turned into text and parsed again. That lets it arrive either as an
				// object or as a string holding object text. Any other value throws, and the
				// method returns null.
				JSONObject user = new JSONObject(tmp.get("data").toString());				
				JSONObject data = new JSONObject();
				// All six user fields must be present. One missing key makes the whole call return
				// null rather than a partial user.
				data.put("nickname", user.get("nickname"));
				data.put("token", user.get("token"));
				data.put("sex", user.get("sex"));
				data.put("username", user.get("username"));
				data.put("pic", user.get("pic"));
				data.put("userid", user.get("userid"));				
				rs.put("data", data);				
			}
		} catch (JSONException e) {
			e.printStackTrace();			
			// The half-built result is dropped here, so null means either bad text or a missing
			// field, and never a partial object.
			return null;
		}
		return rs;
	}
	/**
	 * 获取vip信息
	 */
	public static JSONObject parseVipInfo(String json){
		JSONObject rs = null;
		JSONObject tmp;
		try {
			tmp = new JSONObject(json);
			rs = new JSONObject();
			int status = (Integer)tmp.get("status");
			rs.put("status", status);
			rs.put("error_code", tmp.get("error_code"));
			// Unlike the other parsers, a status other than 1 returns null and discards the status
			// and code already copied. Here null covers both a non-1 status and a parse failure.
			if(status!=1){
				return null;
			}
				// vip_begin_time and vip_end_time are copied unchanged, with no conversion of
				// their format.
				JSONObject vip = new JSONObject(tmp.get("data").toString());
				JSONObject data = new JSONObject();
				data.put("is_vip", vip.get("is_vip"));
				data.put("vip_begin_time", vip.get("vip_begin_time"));
				data.put("vip_end_time", vip.get("vip_end_time"));
				rs.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return rs;
	}
	/**
	 * 获取电台列表
	 */
	public static JSONObject parseFmList(String json){
		JSONObject rs = null;
		JSONObject tmp;
		try {
			tmp = new JSONObject(json);
			rs = new JSONObject();
			int status = (Integer)tmp.get("status");
			rs.put("status", status);
			rs.put("error_code", tmp.get("error_code"));
			if(status==1){				
				// Here data itself is the array, with no total count. Rebuilding it from text lets
				// it arrive as an array or as a string holding array text.
				JSONArray array = new JSONArray(tmp.get("data").toString());
				ArrayList<JSONObject> list = new ArrayList<JSONObject>();
				// An empty array gives an empty list, so a success response can carry data with no
				// entries.
				for(int i=0;i<array.length();i++){
					// getJSONObject requires every element to be an object. A bare number or
					// string in the array fails the whole call.
					JSONObject tmp2 = array.getJSONObject(i);
					JSONObject tmp3 = new JSONObject();
					tmp3.put("description", tmp2.get("description"));
					tmp3.put("fmtype", tmp2.get("fmtype"));
					tmp3.put("classid", tmp2.get("classid"));
					tmp3.put("imgurl_size", tmp2.get("imgurl_size"));
					tmp3.put("banner", tmp2.get("banner"));
					tmp3.put("imgurl", tmp2.get("imgurl"));
					tmp3.put("fmid", tmp2.get("fmid"));
					tmp3.put("banner_size", tmp2.get("banner_size"));
					tmp3.put("classname", tmp2.get("classname"));
					tmp3.put("fmname", tmp2.get("fmname"));
					list.add(tmp3);
				}
				// The list keeps the source order, and each item keeps its ten fields under their
				// source names.
				rs.put("data", list);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return rs;
	}
	/**
	 * 获取专辑列表
	 */
	public static JSONObject parseSpecialList(String json){
		JSONObject rs = null;
		JSONObject tmp;
		try {
			tmp = new JSONObject(json);
			rs = new JSONObject();
			int status = (Integer)tmp.get("status");
			rs.put("status", status);
			// This response spells the code errcode and also carries an error field. Both are
			// required even on failure, and the code is stored as error_code so callers read one
			// key.
			rs.put("error_code", tmp.get("errcode"));
			rs.put("error", tmp.get("error"));
			if(status==1){
				JSONObject data = new JSONObject();			
				// Here data must already be an object, since getJSONObject is used instead of
				// reparsing text. data is looked up twice, once for total and once for info.
				data.put("total", tmp.getJSONObject("data").get("total"));				
				JSONArray array = new JSONArray(tmp.getJSONObject("data").get("info").toString());
				ArrayList<JSONObject> list = new ArrayList<JSONObject>();
				for(int i=0;i<array.length();i++){
					JSONObject tmp2 = array.getJSONObject(i);
					JSONObject tmp3 = new JSONObject();
					tmp3.put("specialname", tmp2.get("specialname"));
					tmp3.put("imgurl", tmp2.get("imgurl"));
					tmp3.put("collectcount", tmp2.get("collectcount"));
					tmp3.put("specialid", tmp2.get("specialid"));
					tmp3.put("playcount", tmp2.get("playcount"));
					list.add(tmp3);
				}
				// The result nests as data.total plus data.info, the shape shared by the list and
				// paged parsers below.
				data.put("info", list);
				rs.put("data", data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return rs;
	}
	/**
	 * 获取歌曲文件列表
	 */
	public static JSONObject parseFileList(String json){
		JSONObject rs = null;
		JSONObject tmp;
		try {
			tmp = new JSONObject(json);
			rs = new JSONObject();
			int status = (Integer)tmp.get("status");
			rs.put("status", status);
			// Same envelope as parseSpecialList. Each file keeps eight fields, remark included,
			// all under their source names.
			rs.put("error_code", tmp.get("errcode"));
			rs.put("error", tmp.get("error"));
			if(status==1){
				JSONObject data = new JSONObject();			
				data.put("total", tmp.getJSONObject("data").get("total"));
				// info is converted through text as in the other lists, so it must be an array or
				// a string holding array text.
				JSONArray array = new JSONArray(tmp.getJSONObject("data").get("info").toString());
				ArrayList<JSONObject> list = new ArrayList<JSONObject>();
				for(int i=0;i<array.length();i++){
					JSONObject tmp2 = array.getJSONObject(i);
					JSONObject tmp3 = new JSONObject();
					tmp3.put("filesize", tmp2.get("filesize"));
					tmp3.put("bitrate", tmp2.get("bitrate"));
					tmp3.put("filename", tmp2.get("filename"));
					tmp3.put("extname", tmp2.get("extname"));
					tmp3.put("hash", tmp2.get("hash"));
					tmp3.put("remark", tmp2.get("remark"));
					tmp3.put("duration", tmp2.get("duration"));
					tmp3.put("album_id", tmp2.get("album_id"));
					list.add(tmp3);
				}
				data.put("info", list);
				rs.put("data", data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return rs;
	}
	/**
	 * 获取搜索到的文件列表
	 */
	public static JSONObject parseFilePage(String json){
		JSONObject rs = null;
		JSONObject tmp;
		try {
			tmp = new JSONObject(json);
			rs = new JSONObject();
			int status = (Integer)tmp.get("status");
			rs.put("status", status);
			rs.put("error_code", tmp.get("error_code"));
			if(status==1){
				// The search response pages its results. page and pagesize are therefore copied
				// beside total, and the items come from lists rather than info.
				JSONObject tmp2 = tmp.getJSONObject("data");
				JSONObject data = new JSONObject();			
				data.put("total", tmp2.get("total"));
				data.put("page", tmp2.get("page"));
				data.put("pagesize", tmp2.get("pagesize"));
				JSONArray array = new JSONArray(tmp2.get("lists").toString());
				ArrayList<JSONObject> list = new ArrayList<JSONObject>();
				for(int i=0;i<array.length();i++){
					JSONObject tmp3 = array.getJSONObject(i);
					JSONObject tmp4 = new JSONObject();
					// Source keys here are capitalised and are renamed to the lowercase keys the
					// file-list parsers emit, so one consumer can read both shapes. For example,
					// FileHash becomes hash and AlbumID becomes album_id. No remark is copied.
					tmp4.put("filesize", tmp3.get("FileSize"));
					tmp4.put("bitrate", tmp3.get("Bitrate"));
					tmp4.put("filename", tmp3.get("FileName"));
					tmp4.put("extname", tmp3.get("ExtName"));
					tmp4.put("hash", tmp3.get("FileHash"));					
					tmp4.put("duration", tmp3.get("Duration"));
					tmp4.put("album_id", tmp3.get("AlbumID"));
					list.add(tmp4);
				}
				data.put("info", list);				
				rs.put("data", data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return rs;
	}
	/**
	 * 获取专辑列表（分页）
	 */
	public static JSONObject parseAlbumList(String json){
		JSONObject rs = null;
		JSONObject tmp;
		try {
			tmp = new JSONObject(json);
			rs = new JSONObject();
			int status = (Integer)tmp.get("status");
			rs.put("status", status);
			rs.put("error_code", tmp.get("error_code"));
			if(status==1){
				// Same paged envelope as parseFilePage, with total, page and pagesize copied from
				// data and the items from lists.
				JSONObject tmp2 = tmp.getJSONObject("data");
				JSONObject data = new JSONObject();
				data.put("total",tmp2.get("total"));
				data.put("page", tmp2.get("page"));
				data.put("pagesize", tmp2.get("pagesize"));
				JSONArray array = new JSONArray(tmp2.get("lists").toString());
				ArrayList<JSONObject> list = new ArrayList<JSONObject>();
				for(int i=0;i<array.length();i++){
					JSONObject tmp3 = array.getJSONObject(i);
					JSONObject tmp4 = new JSONObject();
					// albumid, singerid and songcount gain underscores in the output (album_id,
					// singer_id, song_count). This matches the album_id key of the file parsers.
					tmp4.put("album_id", tmp3.get("albumid"));
					tmp4.put("albumname", tmp3.get("albumname"));
					tmp4.put("img", tmp3.get("img"));
					tmp4.put("intro", tmp3.get("intro"));
					tmp4.put("publish_time", tmp3.get("publish_time"));
					tmp4.put("singer_id", tmp3.get("singerid"));
					tmp4.put("singer", tmp3.get("singer"));
					tmp4.put("language", tmp3.get("language"));
					tmp4.put("song_count", tmp3.get("songcount"));
					list.add(tmp4);
				}
				data.put("info", list);
				rs.put("data", data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return rs;
	}
	/**
	 * 获取歌单列表（分页）
	 */
	public static JSONObject parseSpecialPage(String json){
		JSONObject rs = null;
		JSONObject tmp;
		try {
			tmp = new JSONObject(json);
			rs = new JSONObject();
			int status = (Integer)tmp.get("status");
			rs.put("status", status);
			rs.put("error_code", tmp.get("error_code"));
			if(status==1){				
				JSONObject tmp2 = tmp.getJSONObject("data");
				JSONObject data = new JSONObject();
				data.put("total", tmp2.get("total"));	
				data.put("page", tmp2.get("page"));
				data.put("pagesize", tmp2.get("pagesize"));
				JSONArray array = new JSONArray(tmp2.get("lists").toString());
				ArrayList<JSONObject> list = new ArrayList<JSONObject>();
				for(int i=0;i<array.length();i++){
					JSONObject tmp3 = array.getJSONObject(i);
					JSONObject tmp4 = new JSONObject();
					// specialid becomes special_id. The other nine fields keep their names,
					// including total_play_count beside play_count.
					tmp4.put("special_id", tmp3.get("specialid"));	
					tmp4.put("specialname", tmp3.get("specialname"));
					tmp4.put("img", tmp3.get("img"));
					tmp4.put("intro", tmp3.get("intro"));
					tmp4.put("publish_time", tmp3.get("publish_time"));
					tmp4.put("nickname", tmp3.get("nickname"));
					tmp4.put("song_count", tmp3.get("song_count"));
					tmp4.put("play_count", tmp3.get("play_count"));
					tmp4.put("collect_count", tmp3.get("collect_count"));
					tmp4.put("total_play_count", tmp3.get("total_play_count"));
					list.add(tmp4);
				}
				data.put("info", list);
				rs.put("data", data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return rs;
	}
	/**
	 * 获取搜索到的文件列表（时长字段为TimeLength）
	 */
	public static JSONObject parseFilePageByDuration(String json){
		JSONObject rs = null;
		JSONObject tmp;
		try {
			tmp = new JSONObject(json);
			rs = new JSONObject();
			int status = (Integer)tmp.get("status");
			rs.put("status", status);
			rs.put("error_code", tmp.get("error_code"));
			if(status==1){
				JSONObject tmp2 = tmp.getJSONObject("data");
				JSONObject data = new JSONObject();			
				data.put("total", tmp2.get("total"));
				data.put("page", tmp2.get("page"));
				data.put("pagesize", tmp2.get("pagesize"));
				JSONArray array = new JSONArray(tmp2.get("lists").toString());
				ArrayList<JSONObject> list = new ArrayList<JSONObject>();
				for(int i=0;i<array.length();i++){
					JSONObject tmp3 = array.getJSONObject(i);
					JSONObject tmp4 = new JSONObject();
					tmp4.put("filesize", tmp3.get("FileSize"));
					// This differs from parseFilePage only in reading BitRate and TimeLength where
					// that method reads Bitrate and Duration. The output keys are the same, so
					// either response yields bitrate and duration.
					tmp4.put("bitrate", tmp3.get("BitRate"));
					tmp4.put("filename", tmp3.get("FileName"));
					tmp4.put("extname", tmp3.get("ExtName"));
					tmp4.put("hash", tmp3.get("FileHash"));					
					tmp4.put("duration", tmp3.get("TimeLength"));
					tmp4.put("album_id", tmp3.get("AlbumID"));
					list.add(tmp4);
				}
				data.put("info", list);				
				rs.put("data", data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return rs;
	}
	/**
	 * 获取合集列表
	 */
	public static JSONObject parseCollectionList(String json){
		JSONObject rs = null;
		JSONObject tmp;
		try {
			tmp = new JSONObject(json);
			rs = new JSONObject();
			int status = (Integer)tmp.get("status");
			rs.put("status", status);
			rs.put("error_code", tmp.get("error_code"));
			if(status==1){				
				JSONObject tmp2 = tmp.getJSONObject("data");
				JSONObject data = new JSONObject();			
				data.put("total", tmp2.get("total"));
				// Items come from data.collections but are stored under info, so callers read the
				// same key as in other list results. No paging fields are kept.
				JSONArray array = new JSONArray(tmp2.get("collections").toString());
				ArrayList<JSONObject> list = new ArrayList<JSONObject>();
				for(int i=0;i<array.length();i++){
					JSONObject tmp3 = array.getJSONObject(i);
					JSONObject tmp4 = new JSONObject();
					tmp4.put("collection_id", tmp3.get("collection_id"));
					tmp4.put("collection_name", tmp3.get("collection_name"));
					tmp4.put("count", tmp3.get("count"));
					tmp4.put("cover", tmp3.get("cover"));
					tmp4.put("publish_date", tmp3.get("publish_date"));
					list.add(tmp4);
				}
				data.put("info", list);
				rs.put("data", data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return rs;
	}
	/**
	 * 获取播放列表内容
	 */
	public static JSONObject parsePlaylistDetail(String json){
		JSONObject rs = null;
		JSONObject tmp;
		try {
			tmp = new JSONObject(json);
			rs = new JSONObject();
			int status = (Integer)tmp.get("status");
			rs.put("status", status);
			rs.put("error_code", tmp.get("error_code"));
			if(status==1){				
				JSONObject tmp2 = tmp.getJSONObject("data");
				JSONObject data = new JSONObject();
				// The playlist header copies userid, listid, list_ver and count. It adds page and
				// pagesize because this result is paged.
				data.put("userid", tmp2.get("userid"));
				data.put("listid", tmp2.get("listid"));
				data.put("list_ver", tmp2.get("list_ver"));
				data.put("count", tmp2.get("count"));
				data.put("page", tmp2.get("page"));
				data.put("pagesize", tmp2.get("pagesize"));
				JSONArray array = new JSONArray(tmp2.get("info").toString());
				ArrayList<JSONObject> list = new ArrayList<JSONObject>();
				for(int i=0;i<array.length();i++){
					JSONObject tmp3 = array.getJSONObject(i);
					JSONObject tmp4 = new JSONObject();
					tmp4.put("fileid", tmp3.get("fileid"));
					// Short source names are widened: size becomes filesize, name becomes
					// filename, timelen becomes duration and collecttime becomes collect_time.
					// Entries then line up with the file-list output, while fileid and sort pass
					// through unchanged.
					tmp4.put("filesize", tmp3.get("size"));
					tmp4.put("bitrate", tmp3.get("bitrate"));
					tmp4.put("filename", tmp3.get("name"));
					tmp4.put("hash", tmp3.get("hash"));
					tmp4.put("duration", tmp3.get("timelen"));	
					tmp4.put("album_id", tmp3.get("album_id"));
					tmp4.put("sort", tmp3.get("sort"));
					tmp4.put("collect_time", tmp3.get("collecttime"));
					list.add(tmp4);
				}
				data.put("info", list);				
				rs.put("data", data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return rs;
	}
	/**
	 * 获取播放列表文件列表(不包含文件详细信息)
	 */
	public static JSONObject parsePlaylistFiles(String json){
		JSONObject rs = null;
		JSONObject tmp;
		try {
			tmp = new JSONObject(json);
			rs = new JSONObject();
			int status = (Integer)tmp.get("status");
			rs.put("status", status);
			rs.put("error_code", tmp.get("error_code"));
			if(status==1){				
				JSONObject tmp2 = tmp.getJSONObject("data");
				JSONObject data = new JSONObject();
				// Same header as parsePlaylistDetail without the paging fields.
				data.put("userid", tmp2.get("userid"));
				data.put("listid", tmp2.get("listid"));
				data.put("list_ver", tmp2.get("list_ver"));
				data.put("count", tmp2.get("count"));
				JSONArray array = new JSONArray(tmp2.get("info").toString());
				ArrayList<JSONObject> list = new ArrayList<JSONObject>();
				for(int i=0;i<array.length();i++){
					JSONObject tmp3 = array.getJSONObject(i);
					JSONObject tmp4 = new JSONObject();
					// Each entry keeps only fileid, name, hash, album_id, sort and code, with no
					// size, bitrate or duration. name is still renamed to filename.
					tmp4.put("fileid", tmp3.get("fileid"));
					tmp4.put("filename", tmp3.get("name"));
					tmp4.put("hash", tmp3.get("hash"));
					tmp4.put("album_id", tmp3.get("album_id"));
					tmp4.put("sort", tmp3.get("sort"));
					tmp4.put("code", tmp3.get("code"));					
					list.add(tmp4);
				}
				data.put("info", list);				
				rs.put("data", data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return rs;
	}
	/**
	 * 获取播放列表信息
	 */
	public static JSONObject parsePlaylistInfo(String json){
		JSONObject rs = null;
		JSONObject tmp;
		try {
			tmp = new JSONObject(json);
			rs = new JSONObject();
			int status = (Integer)tmp.get("status");
			rs.put("status", status);
			rs.put("error_code", tmp.get("error_code"));
			if(status==1){				
				JSONObject tmp2 = tmp.getJSONObject("data");
				JSONObject data = new JSONObject();
				// Only the four header fields are copied. Any track array inside data is ignored.
				data.put("userid", tmp2.get("userid"));
				data.put("listid", tmp2.get("listid"));
				data.put("list_ver", tmp2.get("list_ver"));
				data.put("count", tmp2.get("count"));
				rs.put("data", data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return rs;
	}
	/**
	 * 获取排行列表
	 */
	public static JSONObject parseRankList(String json){
		JSONObject rs = null;
		JSONObject tmp;
		try {
			tmp = new JSONObject(json);
			rs = new JSONObject();
			int status = (Integer)tmp.get("status");
			rs.put("status", status);
			// The code is read from errcode. Unlike parseSpecialList, there is no error field to
			// require.
			rs.put("error_code", tmp.get("errcode"));
			if(status==1){				
				JSONObject tmp2 = tmp.getJSONObject("data");
				JSONObject data = new JSONObject();				
				data.put("total", tmp2.get("total"));
				// timestamp is copied as given beside total.
				data.put("timestamp", tmp2.get("timestamp"));
				JSONArray array = new JSONArray(tmp2.get("info").toString());				
				ArrayList<JSONObject> list = new ArrayList<JSONObject>();
				for(int i=0;i<array.length();i++){
					JSONObject tmp3 = array.getJSONObject(i);
					JSONObject tmp4 = new JSONObject();
					tmp4.put("rankid", tmp3.get("rankid"));
					tmp4.put("ranktype", tmp3.get("ranktype"));
					tmp4.put("intro", tmp3.get("intro"));
					tmp4.put("update_frequency", tmp3.get("update_frequency"));
					tmp4.put("imgurl", tmp3.get("imgurl"));
					tmp4.put("bannerurl", tmp3.get("bannerurl"));
					tmp4.put("rankname", tmp3.get("rankname"));					
					list.add(tmp4);
				}
				data.put("info", list);				
				rs.put("data", data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return rs;
	}
	/**
	 * 获取电台，专辑和播放列表下的文件列表
	 */
	public static JSONObject parseAudioFileList(String json){
		JSONObject rs = null;
		JSONObject tmp;
		try {
			tmp = new JSONObject(json);
			rs = new JSONObject();
			int status = (Integer)tmp.get("status");
			rs.put("status", status);
			// Same as parseFileList except that neither error nor remark is read, so responses
			// without them still parse.
			rs.put("error_code", tmp.get("errcode"));
			if(status==1){				
				JSONObject tmp2 = tmp.getJSONObject("data");
				JSONObject data = new JSONObject();				
				data.put("total", tmp2.get("total"));
				JSONArray array = new JSONArray(tmp2.get("info").toString());				
				ArrayList<JSONObject> list = new ArrayList<JSONObject>();
				for(int i=0;i<array.length();i++){
					JSONObject tmp3 = array.getJSONObject(i);
					JSONObject tmp4 = new JSONObject();
					tmp4.put("filesize", tmp3.get("filesize"));
					tmp4.put("bitrate", tmp3.get("bitrate"));
					tmp4.put("filename", tmp3.get("filename"));
					tmp4.put("extname", tmp3.get("extname"));
					tmp4.put("hash", tmp3.get("hash"));
					tmp4.put("duration", tmp3.get("duration"));
					tmp4.put("album_id", tmp3.get("album_id"));					
					list.add(tmp4);
				}
				data.put("info", list);				
				rs.put("data", data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return rs;
	}
	/**
	 * 获取歌曲列表，album_id缺失或为空时取0
	 */
	public static JSONObject parseSongList(String json) {
		JSONObject rs = null;
		JSONObject tmp;
		try {
			tmp = new JSONObject(json);
			rs = new JSONObject();
			int status = (Integer)tmp.get("status");
			rs.put("status", status);
			rs.put("error_code", tmp.get("error_code"));
			if(status==1){				
				JSONObject tmp2 = tmp.getJSONObject("data");
				JSONObject data = new JSONObject();				
				// The total comes from song_list_size and the items from song_list. They are
				// mapped onto the total and info keys the other list results use.
				data.put("total", tmp2.get("song_list_size"));
				JSONArray array = new JSONArray(tmp2.get("song_list").toString());				
				ArrayList<JSONObject> list = new ArrayList<JSONObject>();
				for(int i=0;i<array.length();i++){
					JSONObject tmp3 = array.getJSONObject(i);
					JSONObject tmp4 = new JSONObject();
					// file_size and time_length are renamed to filesize and duration, matching the
					// other file lists.
					tmp4.put("filesize", tmp3.get("file_size"));
					tmp4.put("bitrate", tmp3.get("bitrate"));					
					tmp4.put("filename", tmp3.get("filename"));
					tmp4.put("extname", tmp3.get("extname"));
					tmp4.put("hash", tmp3.get("hash"));
					// remark is optional here. An absent album_audio_remark becomes an empty
					// string instead of failing the call, unlike the required fields around it.
					tmp4.put("remark", tmp3.has("album_audio_remark")?tmp3.getString("album_audio_remark"):"");
					tmp4.put("duration", tmp3.get("time_length"));
					String albumid = tmp3.has("album_id")?tmp3.getString("album_id"):"0";
					// A missing album_id and an empty one both become the integer 0. For example,
					// "" gives 0 and "123" gives 123. A JSON null ("null") and any other
					// non-numeric text give 0 as well.
					int album_id = 0;
					try {
						album_id = Integer.parseInt(albumid);
					} catch (NumberFormatException e) {
					}
					// album_id is stored as an int here, whereas the other parsers copy the source
					// value as it is.
					tmp4.put("album_id", album_id);					
					list.add(tmp4);
				}
				data.put("info", list);				
				rs.put("data", data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return rs;
	}
	/**
	 * 获取歌曲详细信息
	 */
	public static JSONObject parseSongDetail(String json){
		JSONObject rs = null;
		JSONObject tmp;
		try {
			tmp = new JSONObject(json);
			rs = new JSONObject();
			int status = (Integer)tmp.get("status");
			rs.put("status", status);
			// This reads a single song object, not a list. singername, choricsinger, songname and
			// filename gain underscores in the output, while singerid, duration, bitrate and
			// filesize keep their names.
			rs.put("error_code", tmp.get("errcode"));
			if(status==1){				
				JSONObject tmp2 = tmp.getJSONObject("data");
				JSONObject data = new JSONObject();			
				data.put("singerid", tmp2.get("singerid"));				
				data.put("singer_name", tmp2.get("singername"));				
				data.put("choric_singer", tmp2.get("choricsinger"));				
				data.put("song_name", tmp2.get("songname"));				
				data.put("intro", tmp2.get("intro"));
				data.put("imgurl", tmp2.get("imgurl"));				
				data.put("file_name", tmp2.get("filename"));				
				data.put("duration", tmp2.get("duration"));
				data.put("bitrate", tmp2.get("bitrate"));
				data.put("filesize", tmp2.get("filesize"));
				rs.put("data", data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return rs;
	}
	/**
	 * 获取专辑详细信息
	 */
	public static JSONObject parseAlbumDetail(String json){
		JSONObject rs = null;
		JSONObject tmp;
		try {
			tmp = new JSONObject(json);
			rs = new JSONObject();
			int status = (Integer)tmp.get("status");
			rs.put("status", status);
			rs.put("error_code", tmp.get("errcode"));
			if(status==1){
				// A success response may carry a data value whose string form is "null". In that
				// case data holds an empty string instead of an object, so callers must check its
				// type before reading album fields.
				if(!"null".equals(tmp.getString("data"))){
				JSONObject tmp2 = tmp.getJSONObject("data");
				JSONObject data = new JSONObject();			
				// albumname, singername, sextype, songcount and collectcount gain underscores.
				// albumid, singerid and publishtime keep their source names.
				data.put("albumid", tmp2.get("albumid"));				
				data.put("album_name", tmp2.get("albumname"));				
				data.put("singerid", tmp2.get("singerid"));				
				data.put("singer_name", tmp2.get("singername"));				
				data.put("sex_type", tmp2.get("sextype"));
				data.put("intro", tmp2.get("intro"));
				data.put("imgurl", tmp2.get("imgurl"));				
				data.put("publishtime", tmp2.get("publishtime"));				
				data.put("song_count", tmp2.get("songcount"));
				data.put("collect_count", tmp2.get("collectcount"));
				rs.put("data", data);
				}else{
					rs.put("data", "");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return rs;
	}
	/**
	 * 获取歌曲文件列表
	 */
	public static JSONObject parseFileListSimple(String json){
		JSONObject rs = null;
		JSONObject tmp;
		try {
			tmp = new JSONObject(json);
			rs = new JSONObject();
			int status = (Integer)tmp.get("status");
			rs.put("status", status);
			rs.put("error_code", tmp.get("errcode"));
			if(status==1){
				JSONObject tmp2 = tmp.getJSONObject("data");
				JSONObject data = new JSONObject();			
				data.put("total", tmp2.get("total"));
				// Like parseAudioFileList but without album_id, so each item carries six fields.
				// The result still nests total and info under data.
				JSONArray array = new JSONArray(tmp2.get("info").toString());
				ArrayList<JSONObject> list = new ArrayList<JSONObject>();
				for(int i=0;i<array.length();i++){
					JSONObject tmp3 = array.getJSONObject(i);
					JSONObject tmp4 = new JSONObject();
					tmp4.put("filesize", tmp3.get("filesize"));
					tmp4.put("bitrate", tmp3.get("bitrate"));
					tmp4.put("filename", tmp3.get("filename"));
					tmp4.put("extname", tmp3.get("extname"));
					tmp4.put("hash", tmp3.get("hash"));
					tmp4.put("duration", tmp3.get("duration"));
					list.add(tmp4);
				}
				data.put("info", list);
				rs.put("data", data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return rs;
	}
}
