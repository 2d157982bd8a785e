package cn.com.tordavia.joyenglish.entity.net;

/**
 * Reply of the token requests: the login token, or (for the upload token) the token encrypted with
 * the client's AES key.
 */
public class TokenEntity extends BaseApiEntity {

	private String token; // 令牌

	public TokenEntity() {
		super();
	}

	public TokenEntity(Integer result, String msg) {
		super(result, msg);
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
