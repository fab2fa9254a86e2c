/*
 * Builds the app's storage directory paths, rooted in external storage when it is mounted and in
 * the app's internal files directory otherwise, inside a fixed app folder. The eagerly created
 * singleton makes the log, image and temp-image directories when the class is first used. Paths
 * are worked out again on every call, so they follow the current mount state. The /mnt/sdcard
 * constants are fixed strings that do not depend on basePath.
 */
package com.lorrotec.coach.helper;

import android.annotation.SuppressLint;
import android.os.Environment;

import com.lorrotec.coach.AppContext;

import java.io.File;

/**
 * 手机文件管理类
 *
 */
public class FileManager {
	
	/**相机临时图片存放路径 (原图)*/
	public static final String TempPathImg_raw = "/mnt/sdcard/MTSF/image/temp/camera_raw.jpg";
	/**相机临时图片存放路径*/
	public static final String TempPathImg = "/mnt/sdcard/MTSF/image/temp/camera.jpg";
	
	/**内存卡的根路径 */
	@SuppressLint("SdCardPath")
	public static final String ExternalStorageDirectory = "/mnt/sdcard/MTSF/";
	
	/**内存卡APP对应的存放临时图片的根路径*/
	public static final String DirectoryTempPath = "/mnt/sdcard/MTSF/image/temp/";


	/**
	 * Created as soon as the class is first touched. If no SD card is mounted, the constructor
	 * already needs AppContext.getInstance().
	 */
	public static FileManager manager = new FileManager();

	private FileManager() {
		FileHelper.mkdir(logDir());
		FileHelper.mkdir(imageCatchDir());
		FileHelper.mkdir(tempImageDir());
	}

	/**
	 * 删除应用临时的文件(临时图片和录音文件)
	 */
	public void delTempFile() {
		// Deletes the audio directory and the temp-image directory.
		FileHelper.delete(new File(audioDir()));
		
		FileHelper.delete(new File(tempImageDir()));
	}

	private String basePath() {
		String readyPath = null;
		boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(
				Environment.getExternalStorageState()); // 判断sd卡是否存在
		if (sdCardExist) {
			readyPath = Environment.getExternalStorageDirectory().toString();
		} else {
			readyPath = AppContext.getInstance().getFilesDir().getPath();
		}
		// For example, a mounted card with root R gives R, then the separator, the app folder and
		// a trailing separator, so each sub-directory method can append a name directly.
		return readyPath + File.separator + "海师傅" + File.separator;
	}

	/** 本App的临时图片总目录*/ 
	public String tempImageDir(){
		return basePath()+"tempimages"+File.separator;
	}
	/** 本App的本地图片总目录*/ 
	public String imageCatchDir(){
		return basePath()+"images"+File.separator;
	}
	/**
	 * 拍照上传图片目录
	 */
	public String cameraDir() {
		// Sits under the images directory, so it is not created by the constructor itself.
		return basePath()+"images"+File.separator+"拍照"+File.separator;
	}
	/**
	 * 录音文件目录
	 */
	public String audioDir() {
		return basePath()+"Voice"+File.separator;
	}
	
	/**
	 * 下载APP存放目录
	 */
	public String appDownloadDir() {
		return basePath()+"app"+File.separator;
	}

	public String logDir() {
        return basePath()+"log"+File.separator;
    }
}
