/*
 * Wraps the app's login-related server calls: password, third-party and direct login, logout,
 * reset and verification codes, upload tokens, push channel registration and the loading-screen
 * background refresh. The login-style methods load the bundled RSA public key, make a fresh random
 * session key, and send it RSA-encrypted and hex-encoded as accessSign. The same key then drives
 * an AESEncrypt that decrypts what the server returns; in the token-based logins it also encrypts
 * the login payload. A successful login writes the user JSON, token, URL set and a success flag
 * into the "vip_login_memory" preferences and returns a LoginContext.
 */
package cn.com.tordavia.joyenglish.net;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.ConfigHelper;
import cn.com.tordavia.joyenglish.entity.common.UserEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.entity.net.DefaultApiEntity;
import cn.com.tordavia.joyenglish.entity.net.LoadingBgImageEntity;
import cn.com.tordavia.joyenglish.entity.net.LoginEntity;
import cn.com.tordavia.joyenglish.entity.net.TokenEntity;
import cn.com.tordavia.joyenglish.entity.net.UrlEntity;
import cn.com.tordavia.joyenglish.entity.net.VerificationCodeEntity;
import cn.com.tordavia.joyenglish.net.core.HttpHandler;
import cn.com.tordavia.joyenglish.utils.AESEncrypt;
import cn.com.tordavia.joyenglish.utils.HexTransfer;
import cn.com.tordavia.joyenglish.utils.ImageUtils;
import cn.com.tordavia.joyenglish.utils.IoUtils;
import cn.com.tordavia.joyenglish.utils.JsonUtils;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.utils.RSAEncrypt;
import cn.com.tordavia.joyenglish.utils.SpfUtils;
import cn.com.tordavia.joyenglish.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.InvalidKeyException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONTokener;

/**
 * Requests go through BaseApi's get and requestApiData, mostly on paths built from the inherited
 * urlPrefix.
 */
public class LoginApi extends BaseApi {

	
	/**
	 * A new session key: 12 random bytes in Base64, the 16-character key the server expects.
	 */
	private static String newAesKey() {
		byte[] keyBytes = new byte[12];
		new SecureRandom().nextBytes(keyBytes);
		return Base64.encodeToString(keyBytes, Base64.NO_WRAP);
	}

	/**
	 * Two round trips. getToken.action receives the RSA-wrapped session key and returns a token.
	 * login.action then receives that token plus the AES-encrypted JSON of seq, token, code and
	 * password. The server encrypts userinfo under the same session key, so the key in accessSign
	 * and the one given to AESEncrypt must match.
	 */
	public LoginContext doLogin(AppContext context,String loginStr,String pwdStr,AssetManager manager) throws AppException{
		RSAEncrypt rsaEncrypt = new RSAEncrypt();
		try {
			// pubkey.pem is read from the APK assets. An IOException maps to AppException.io, and
			// any other failure while parsing the key maps to AppException.encrypt.
			InputStream is = manager.open("pubkey.pem");
			rsaEncrypt.loadPublicKey(is);
			is.close();
		}catch(IOException io){
			throw AppException.io(io);
		}catch(Exception e){
			throw AppException.encrypt(e);
		}
		final String aesKey = newAesKey();
		String securityMsg;
		try {
			// The Base64 key is ASCII, so getBytes yields its 16 bytes under any default charset.
			// The RSA output is hex-encoded for the query string at two characters per byte, so a
			// 128-byte block would become 256 characters.
			securityMsg = HexTransfer.byteArr2HexStr(rsaEncrypt.encrypt(rsaEncrypt.getPublicKey(), aesKey.getBytes()));
		}catch(Exception e){
			throw AppException.encrypt(e);
		}
		String url = urlPrefix+"user/getToken.action?accessSign="+securityMsg;
		// Any failure inside get propagates as an AppException before any AES work starts.
		TokenEntity entity = get(context, TokenEntity.class, url);
		String currentToken = entity.getToken();
		try {
			AESEncrypt aesEncrypt = new AESEncrypt(aesKey);
			JSONStringer jsonText = new JSONStringer();
			jsonText.object();
			jsonText.key("seq");
			jsonText.value("1");
			jsonText.key("token");
			jsonText.value(currentToken);
			jsonText.key("code");
			jsonText.value(loginStr);
			jsonText.key("password");
			jsonText.value(pwdStr);
			jsonText.endObject();
			// The token appears twice: in clear in the query and inside the encrypted JSON.
			url = urlPrefix+"user/login.action?token="+currentToken+"&loginInfo="+aesEncrypt.encrytorAsString(jsonText.toString().getBytes());
			LoginEntity loginResult = get(context, LoginEntity.class, url,null,null);
			// Config is applied before userinfo is decrypted, so a decryption failure below still
			// leaves the new config loaded.
			ConfigHelper.reloadConfig(loginResult.getConfig());
			
			String jsonUserInfo = aesEncrypt.decryptorFromString(loginResult.getUserinfo(),"utf8");
			JSONTokener jsonParser = new JSONTokener(jsonUserInfo);
			Object jsonResult = jsonParser.nextValue();
			// If userinfo is not a JSON object, the cast throws ClassCastException. None of the
			// catches below handles it, so it propagates unchecked.
			JSONObject jsonObj = (JSONObject)jsonResult;
			UserEntity ue=JsonUtils.parseObject(jsonObj.toString(), UserEntity.class);
			try{
				// Any exception while saving these four entries is swallowed, so a login that
				// reached this point still returns its LoginContext.
				SpfUtils.saveString(context,"vip_user_memory", jsonObj.toString(),"vip_login_memory");
				SpfUtils.saveString(context,"vip_user_token", currentToken,"vip_login_memory");
				String uuStr=JsonUtils.toJSONString(loginResult.getUrl());
				SpfUtils.saveString(context,"vip_user_url", uuStr,"vip_login_memory");
				SpfUtils.saveString(context,"vip_user_issuccess", "1","vip_login_memory");
			}catch(Exception e){};
			return new LoginContext(ue, currentToken, aesEncrypt, loginResult.getUrl(),true);
		}catch(InvalidKeyException e){
			throw AppException.encrypt(e);
		}catch(IllegalBlockSizeException e){
			throw AppException.encrypt(e);
		}catch(BadPaddingException e){
			throw AppException.encrypt(e);
		}catch(IOException io){
			throw AppException.io(io);
		}catch(JSONException json){
			throw AppException.json(json);
		}
		
	}
	
	/**
	 * Does nothing unless AppContext reports a logged-in state. The response stream is opened and
	 * closed only to complete the request, and any error inside the try, including a timeout, is
	 * just logged.
	 */
	public void logout(Context context) throws AppException{
		if(AppContext.getInstance().isLogin()){
			try{
				InputStream is;
				URL url = new URL(AppContext.getUrlEntity().getAppUrl()+"user/logout.action?token="+AppContext.getInstance().getLoginToken());
				HttpURLConnection uc = (HttpURLConnection)url.openConnection();
				// Allows 5 seconds to connect and 1 second to read.
				uc.setConnectTimeout(5*1000);  
				uc.setReadTimeout(1*1000);
				is = uc.getInputStream();
				is.close();
			}catch(Exception e){
				LogUtils.e("logout error", e.getLocalizedMessage());
			}
		}
	}
	
	/**
	 * Downloads loading.xml from urlPrefix through HttpHandler under the same name and returns
	 * whatever download returns; checkBackGround treats null as no file.
	 */
	public File downloadLoadingBgDescFile(Context context){
		//下载XML描述文件
		HttpHandler handler ;
		handler = HttpHandler.initialize(context);
		String url = urlPrefix + "loading.xml";
		File file = handler.download(url, "loading.xml", context, null);
		return file;
	}
	
	/**
	 * Uses the descriptor as follows. An empty download URL leaves the cache alone. When isUpdate
	 * is true, the image is fetched when needed. When isUpdate is false, the cache folder is
	 * emptied.
	 */
	public void checkBackGround(Context context) throws AppException{
		//下载XML描述文件
		File file = downloadLoadingBgDescFile(context);
		if(file != null){
			try{
				//加载XML文件
				InputStream is = context.openFileInput(file.getName());
				LoadingBgImageEntity update = LoadingBgImageEntity.parse(is);
				//检查是否有新的背景图片
				String filePath=IoUtils.getAppCache(context, "loadingImgback");
				if(StringUtils.isEmpty(update.getDownloadUrl())){}
				else{
					if(update.isUpdate()){
						String downloadUrl = update.getDownloadUrl();
						// The name joins the start and end dates with their dashes removed: a
						// start of "1-2" and an end of "3-4" give "12-34", saved as "12-34.png".
						String filename = 
								update.getStartDate().replace("-", "")+
								"-"+update.getEndDate().replace("-", "");
						// The dates come from the server, so the canonical-path check rejects a
						// name that would resolve outside the cache folder. The resulting
						// IOException surfaces as AppException.io.
						if(!isInFolder(filePath, filePath+filename+".png")){
							throw new IOException("Invalid background image name: "+filename);
						}
						List<File> fileList=IoUtils.listPathFiles(filePath);
						// Downloads when the folder is empty. Otherwise it downloads only when the
						// first listed file's name differs, ignoring case, from filename.
						if(fileList.isEmpty()){
							Bitmap bm = getNetBitmap(downloadUrl);
							// Saved at quality 100, then the bitmap is released since it is no
							// longer needed.
							ImageUtils.saveImageToSD(context,filePath+filename+".png", bm, 100);
							ImageUtils.releaseBitmap(bm);
						}else{
							if(!fileList.get(0).getName().equalsIgnoreCase(filename)){
								Bitmap bm = getNetBitmap(downloadUrl);
								ImageUtils.saveImageToSD(context,filePath+filename+".png", bm, 100);
								ImageUtils.releaseBitmap(bm);
							}
						}
					}else{
						//清空文件夹
						IoUtils.clearFileWithPath(filePath);
					}
				}
			}catch(FileNotFoundException e){
				// FileNotFoundException is a subclass of IOException, so this catch must come
				// before the next one. It is reported through AppException.encrypt rather than io.
				throw AppException.encrypt(e);
			}catch(IOException io){
				throw AppException.io(io);
			}
		}
	}
	
	/**
	 * Both paths are made canonical, which resolves "..", before the prefix test. The separator is
	 * appended so that a sibling such as "/a/cacheX" does not match "/a/cache". Example: folder
	 * "/a/cache" and path "/a/cache/../x.png" give "/a/x.png", which lacks the prefix "/a/cache/",
	 * so the result is false. A target equal to the folder itself is also false.
	 */
	private static boolean isInFolder(String folder, String path) throws IOException {
		String base = new File(folder).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}
	
	/**
	 * Plain GET through URLConnection with no timeouts set. If the bytes cannot be decoded,
	 * decodeStream returns null and that null is returned. An IOException becomes AppException.io.
	 */
	public static Bitmap getNetBitmap(String imgUrl) throws AppException {
		 Bitmap bitmap = null;
		 InputStream inStream = null;
		 try {
			 URL url = new URL(imgUrl);
			 URLConnection httpCon = url.openConnection();  
			 inStream = httpCon.getInputStream(); 
		     bitmap = BitmapFactory.decodeStream(inStream);
		     inStream.close();  
		 } catch (IOException e) { 
			 throw AppException.io(e);
		 }
		 return bitmap;
	}
	
	/**
	 * Sends recordId as "code", along with mobile and the new password, as plain parameters, and
	 * returns the server's result integer unchanged.
	 */
	public int changePassword(Context context,String recordId,String mobile,String newPwd) throws AppException{
		String url = urlPrefix+"user/changePassword.action";
		HashMap<String,String> pars = new HashMap<String,String>();
		pars.put("code", recordId);
		pars.put("mobile", mobile);
		pars.put("password", newPwd);
		DefaultApiEntity result = get(context, DefaultApiEntity.class, url, pars, null);
		return result.getResult();
	}
	
	public ApiDataEntity<VerificationCodeEntity> getVerifyCode(Context context,String mobile) throws AppException{
		String url = urlPrefix+"user/getResetVerifyCode.action";
		HashMap<String,String> pars = new HashMap<String ,String>();
		try {
			// Encrypts with the shared AppContext.aesEncrypt, not a fresh key, so that field must
			// already be set when this is called.
			pars.put("mobile", AppContext.aesEncrypt.encrytorAsString(mobile.getBytes()));
		} catch (InvalidKeyException e) {
			throw AppException.encrypt(e);
		} catch (IllegalBlockSizeException e) {
			throw AppException.encrypt(e);
		} catch (BadPaddingException e) {
			throw AppException.encrypt(e);
		}
		return requestApiData(context, url, VerificationCodeEntity.class, pars);
	}
	
	/**
	 * Matches getVerifyCode except for the action path; the mobile number is encrypted with the
	 * same shared AESEncrypt.
	 */
	public ApiDataEntity<VerificationCodeEntity> getVerificationCode(Context context,String mobile) throws AppException{
		String url = urlPrefix+"user/getVerificationCode.action";
		HashMap<String,String> pars = new HashMap<String ,String>();
		try {
			pars.put("mobile", AppContext.aesEncrypt.encrytorAsString(mobile.getBytes()));
		} catch (InvalidKeyException e) {
			throw AppException.encrypt(e);
		} catch (IllegalBlockSizeException e) {
			throw AppException.encrypt(e);
		} catch (BadPaddingException e) {
			throw AppException.encrypt(e);
		}
		return requestApiData(context, url, VerificationCodeEntity.class, pars);
	}
	
	/**
	 * Uses the same key exchange as doLogin. Here the returned token is itself AES-encrypted under
	 * the session key and is decrypted as UTF-8 before being returned. No login state is saved.
	 */
	public String getQiniuToken(Context context,AssetManager manager)throws AppException{
		RSAEncrypt rsaEncrypt = new RSAEncrypt();
		try {
			InputStream is = manager.open("pubkey.pem");
			rsaEncrypt.loadPublicKey(is);
			is.close();
		}catch(IOException io){
			throw AppException.io(io);
		}catch(Exception e){
			throw AppException.encrypt(e);
		}
		final String aesKey = newAesKey();
		String securityMsg;
		try {
			securityMsg = HexTransfer.byteArr2HexStr(rsaEncrypt.encrypt(rsaEncrypt.getPublicKey(), aesKey.getBytes()));
		}catch(Exception e){
			throw AppException.encrypt(e);
		}
		String url = urlPrefix+"user/getQiniuToken.action?accessSign="+securityMsg;
		TokenEntity entity = get(context, TokenEntity.class, url);
		AESEncrypt aesEncrypt = new AESEncrypt(aesKey);
		try{
			String currentQiniuToken = aesEncrypt.decryptorFromString(entity.getToken(), "utf8");
			return currentQiniuToken;
		}catch(InvalidKeyException e){
			throw AppException.encrypt(e);
		}catch(IllegalBlockSizeException e){
			throw AppException.encrypt(e);
		}catch(BadPaddingException e){
			throw AppException.encrypt(e);
		}catch(IOException e){
			throw AppException.io(e);
		}
	}
	
	/**
	 * Registers the push registration id under the given login token and returns the parsed
	 * response as is.
	 */
	public DefaultApiEntity setChannelId(Context context,String loginToken,final String jpushRegId)throws AppException{
		String url = "user/setChannel.action";
		HashMap<String,String> pars = new HashMap<String,String>();
		pars.put("channelId", jpushRegId);
		
		//JPush 设备类型
		pars.put("deviceType","6");
		
		pars.put("token", loginToken);
		DefaultApiEntity entity = get(context,DefaultApiEntity.class,url,pars,null);
		return entity;
	}
	
	/**
	 * @param context 上下文
	 * @param code 三方平台获取的code值
	 * @param type 三方平台的类别
	 */
	public LoginContext loginForThirdPart(AppContext context,String code,String type,AssetManager manager) throws AppException{
		// Follows doLogin, except that the encrypted JSON carries the third-party code and type
		// instead of credentials. The response's isSuccess picks the result. On success, userinfo
		// is decrypted, config reloaded and state saved. Otherwise the result carries only the
		// token and false; its user, AES helper and URL set stay null, and preferences are left
		// untouched.
		RSAEncrypt rsaEncrypt = new RSAEncrypt();
		try {
			InputStream is = manager.open("pubkey.pem");
			rsaEncrypt.loadPublicKey(is);
			is.close();
		}catch(IOException io){
			throw AppException.io(io);
		}catch(Exception e){
			throw AppException.encrypt(e);
		}
		final String aesKey = newAesKey();
		String securityMsg;
		try {
			securityMsg = HexTransfer.byteArr2HexStr(rsaEncrypt.encrypt(rsaEncrypt.getPublicKey(), aesKey.getBytes()));
		}catch(Exception e){
			throw AppException.encrypt(e);
		}
		String url = urlPrefix+"user/getToken.action?accessSign="+securityMsg;
		TokenEntity entity = get(context, TokenEntity.class, url);
		String currentToken = entity.getToken();
		try {
			AESEncrypt aesEncrypt = new AESEncrypt(aesKey);
			JSONStringer jsonText = new JSONStringer();
			jsonText.object();
			jsonText.key("seq");
			jsonText.value("1");
			jsonText.key("code");
			jsonText.value(code);
			jsonText.key("token");
			jsonText.value(currentToken);
			jsonText.key("type");
			jsonText.value(type);
			jsonText.endObject();
			url = urlPrefix+"user/loginForThirdPart.action?token="+currentToken+"&loginInfo="+aesEncrypt.encrytorAsString(jsonText.toString().getBytes());
			LoginEntity loginResult = get(context, LoginEntity.class, url,null,null);
			LoginContext loginContext;
			UserEntity ue=new UserEntity();
			Log.i("ssss", loginResult.getIsSuccess()+"");
			if(loginResult.getIsSuccess()){
				String jsonUserInfo = aesEncrypt.decryptorFromString(loginResult.getUserinfo(),"utf8");
				JSONTokener jsonParser = new JSONTokener(jsonUserInfo);
				Object jsonResult = jsonParser.nextValue();
				JSONObject jsonObj3 = (JSONObject)jsonResult;
		
				UserEntity ue0=JsonUtils.parseObject(jsonObj3.toString(), UserEntity.class);
				// In this flow config is reloaded after decryption, so a failed decryption keeps
				// the previous config.
				ConfigHelper.reloadConfig(loginResult.getConfig());
				try{
					SpfUtils.saveString(context,"vip_user_memory", jsonObj3.toString(),"vip_login_memory");
					SpfUtils.saveString(context,"vip_user_token", currentToken,"vip_login_memory");
					String uuStr=JsonUtils.toJSONString(loginResult.getUrl());
					SpfUtils.saveString(context,"vip_user_url", uuStr,"vip_login_memory");
					if(loginResult.getIsSuccess()){
						SpfUtils.saveString(context,"vip_user_issuccess", "1","vip_login_memory");
					}else{
						SpfUtils.saveString(context,"vip_user_issuccess", "0","vip_login_memory");
					}
				}catch(Exception e){};
				loginContext=new LoginContext(ue0, currentToken, aesEncrypt,loginResult.getUrl(),loginResult.getIsSuccess());
			}else{
				loginContext=new LoginContext(currentToken,loginResult.getIsSuccess());
			}
			return loginContext;
		}catch(InvalidKeyException e){
			throw AppException.encrypt(e);
		}catch(IllegalBlockSizeException e){
			throw AppException.encrypt(e);
		}catch(BadPaddingException e){
			throw AppException.encrypt(e);
		}catch(IOException io){
			throw AppException.io(io);
		}catch(JSONException json){
			throw AppException.json(json);
		}
	}
	
	
	
	/**
	 * Makes a single request with no prior getToken. accessSign travels as a parameter, the token
	 * argument is sent as "code" and the code argument as "userProvinceCode". The session token is
	 * taken from the response; it is saved and returned.
	 */
	public LoginContext loginDirect(AppContext context,String token,String code,String type)throws AppException{
	RSAEncrypt rsaEncrypt = new RSAEncrypt();
		try {
			InputStream is = context.getAssets().open("pubkey.pem");
			rsaEncrypt.loadPublicKey(is);
			is.close();
		}catch(IOException io){
			throw AppException.io(io);
		}catch(Exception e){
			throw AppException.encrypt(e);
		}
		final String aesKey = newAesKey();
		String securityMsg;
		try {
			securityMsg = HexTransfer.byteArr2HexStr(rsaEncrypt.encrypt(rsaEncrypt.getPublicKey(), aesKey.getBytes()));
		}catch(Exception e){
			throw AppException.encrypt(e);
		}
		String url = urlPrefix+"user/loginDirect.action";
		HashMap<String,String> pars = new HashMap<String,String>();
		pars.put("accessSign", securityMsg);
		pars.put("code", token);
		pars.put("userProvinceCode", code);
		pars.put("type", type);
		LoginEntity loginResult = get(context, LoginEntity.class, url,pars,null);
		final UserEntity ue;
		// Config is reloaded before decryption, as in doLogin.
		ConfigHelper.reloadConfig(loginResult.getConfig());
		try {
			final AESEncrypt aesEncrypt = new AESEncrypt(aesKey);
			String jsonUserInfo = aesEncrypt.decryptorFromString(loginResult.getUserinfo(),"utf8");

			JSONTokener jsonParser = new JSONTokener(jsonUserInfo);
			Object jsonResult = jsonParser.nextValue();
			JSONObject jsonObj = (JSONObject)jsonResult;
			
			ue = JsonUtils.parseObject(jsonObj.toString(), UserEntity.class);
			
			try{
				SpfUtils.saveString(context,"vip_user_memory", jsonObj.toString(),"vip_login_memory");
				SpfUtils.saveString(context,"vip_user_token", loginResult.getToken(),"vip_login_memory");
				String uuStr=JsonUtils.toJSONString(loginResult.getUrl());
				SpfUtils.saveString(context,"vip_user_url", uuStr,"vip_login_memory");
				SpfUtils.saveString(context,"vip_user_issuccess", "1","vip_login_memory");
			}catch(Exception e){};
			
			return new LoginContext(ue, loginResult.getToken(), aesEncrypt, loginResult.getUrl(),true);
		}catch(Exception e){
			throw AppException.encrypt(e);
		}
	}
	
	/**
	 * Login 上下文 
	 */
	public class LoginContext{
		/**
		 * A non-static inner class, so each instance holds a reference to its LoginApi. The
		 * two-argument constructor leaves userEntity, aesEncrypt and urlEntity null; it is used
		 * for a failed third-party login.
		 */
		private UserEntity userEntity;
		private String token;
		/**
		 * The AESEncrypt built from this session's key, the same instance that decrypted userinfo.
		 */
		private AESEncrypt aesEncrypt;
		private UrlEntity urlEntity;
		private boolean isSuccess;
		public LoginContext(){}
		
		public LoginContext(String token,boolean isSuccess){
			this.token = token;
			this.isSuccess=isSuccess;
		}
		public LoginContext(UserEntity userEntity,String token,AESEncrypt aesEncrypt,UrlEntity urlEntity,boolean isSuccess){
			this.userEntity = userEntity;
			this.token = token;
			this.aesEncrypt = aesEncrypt;
			this.isSuccess = isSuccess;
			this.urlEntity = urlEntity;
		}
		public UserEntity getUserEntity() {
			return userEntity;
		}

		public String getToken() {
			return token;
		}

		public AESEncrypt getAesEncrypt() {
			return aesEncrypt;
		}
		public boolean getIsSuccess(){
			return isSuccess;
		}
		public UrlEntity getUrlEntity(){
			return this.urlEntity;
		}
		public void setUserEntity(UserEntity userEntity) {
			this.userEntity = userEntity;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public void setAesEncrypt(AESEncrypt aesEncrypt) {
			this.aesEncrypt = aesEncrypt;
		}
		public void setSuccess(boolean isSuccess) {
			this.isSuccess=isSuccess;
		}
		public void setUrlEntity(UrlEntity urlEntity) {
			this.urlEntity=urlEntity;
		}
		
	}
}
