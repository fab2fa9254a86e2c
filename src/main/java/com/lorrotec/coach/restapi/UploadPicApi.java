/*
 * Uploads a local image, given as a file path, to the avatar endpoint, and on an OK response code
 * stores the reply's data string in filename. The path feeds getFile and requestStream, which
 * reads the whole file into memory, and call passes a longer timeout. uploadBabyImg is a separate
 * route that builds its own HttpClient and multipart post.
 */
package com.lorrotec.coach.restapi;

import com.lorrotec.coach.AppContext;
import com.lorrotec.coach.common.AppJsonFileReader;
import com.lorrotec.coach.enums.RestApiCode;
import com.lorrotec.coach.helper.JsonHelper;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.droidparts.net.http.HTTPException;
import org.json.JSONObject;

public class UploadPicApi extends BaseRestApi  {
	
	public String file;
	public String filename;

	public UploadPicApi(String file) {
		super(UrlHelper.getRestApiUrl("/master/masterWrite/uploadAvatar"));
		this.file = file;
	}
	@Override
	protected File getFile() {
		    return new File(file);
	}
	/**
	 * Sends file as the headImg part and babyId as the baby_id text part. A non-200 status throws
	 * HTTPException with that status, but the catch below wraps it again, like any other failure,
	 * as HTTPException(ex). A 200 reply body is decoded as UTF-8.
	 */
	public String uploadBabyImg(File file,int babyId)throws HTTPException{
	    try {
	    	HttpClient httpclient = new DefaultHttpClient();
	    	httpclient.getParams().setParameter(org.apache.http.params.CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
	    	HttpPost httppost = new HttpPost(UrlHelper.getRestApiUrl("/master/masterWrite/uploadAvatar"));
	        MultipartEntity mpEntity = new MultipartEntity();
	        ContentBody cbFile = new FileBody(file);
	        mpEntity.addPart("headImg", cbFile);
	        mpEntity.addPart("baby_id", new StringBody((String.valueOf(babyId))));
	        httppost.setEntity(mpEntity);
	        System.out.println("executing request " + httppost.getRequestLine());
	        HttpResponse response = httpclient.execute(httppost);
	        HttpEntity resEntity = response.getEntity();
	        if( response.getStatusLine().getStatusCode() != 200){
	        	throw new HTTPException(response.getStatusLine().getStatusCode(), "请求服务器异常");
	        }
	        return EntityUtils.toString(resEntity,"utf-8");
	    }
	    catch(Exception ex){
	    	throw new HTTPException(ex);
	    }
	}
	@Override
	protected InputStream requestStream() {
	    byte[] bt = null;
	    InputStream inStream = null;
	    File myfile = new File(file);
	    try {

	        inStream = new FileInputStream(file);

	        // The length is cast to int, so the buffer holds the whole file only while its size
	        // fits in an int. readFully throws if the file ends before the buffer is full.
	        bt = new byte[(int) (myfile.length())];

	        new DataInputStream(inStream).readFully(bt);
	    } catch (Exception e) {
	        // Unreadable: null makes the request read the file itself and report its error.
	        return null;
	    } finally {
	        // Closing runs on success and failure alike. A close failure is only printed and does
	        // not change what is returned.
	        try {
	            if (inStream != null) {
	                inStream.close();
	            }
			} catch (IOException e) {
				e.printStackTrace();
			}

	    }
	    return new ByteArrayInputStream(bt);
	}

	/**
	 * Passes 60000 to the two-argument call whatever the caller wanted, for both async and sync
	 * calls.
	 */
	@Override
	public void call(boolean async) {
		//注意上传图片的时超时时间应设长一点
		call(async, 60000);
	}

	public String getByte() {

	    byte[] bt = null;
	    InputStream inStream = null;
	    File myfile = new File(file);
	    try {

	        inStream = new FileInputStream(file);

	        bt = new byte[(int) (myfile.length())];

	        new DataInputStream(inStream).readFully(bt);
	    } catch (Exception e) {
	        // Unreadable: there is no content to give.
	        return null;
	    } finally {
	        try {
	            if (inStream != null) {
	                inStream.close();
	            }
			} catch (IOException e) {
				e.printStackTrace();
			}

	    }
	    // Decodes the bytes with the platform default charset.
	    return new String(bt);

	}

	@Override
	protected boolean isSimulate() {
		return false;
	}

	@Override
	protected String simulateResponse() {
		return AppJsonFileReader.getJson(AppContext.getInstance(),"upload_response.json");
	}
	

	@Override
	protected boolean parseResponseData(String responseString) {
		boolean isSuccess = false;
		// A non-OK code returns false without parsing. A parse exception also returns false and
		// leaves filename unchanged.
		if(code==RestApiCode.RestApi_OK){
			try {
				JSONObject data = new JSONObject(responseString);
				filename = JsonHelper.getString(data, "data");
				isSuccess = true;
			} catch (Exception e) {
			}
		}
		return isSuccess;
	}
}
