package call.agora;

// 维护用户信息
public class UserInfo {
    // 用户id: int
    public int userId;
    // 与用户id对应的key: string
    public String token;

    /**
     * Drops only the token; userId is kept.
     */
    public void clearToken() {
        token = null;
    }
}
