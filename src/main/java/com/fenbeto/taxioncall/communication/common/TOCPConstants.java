/*
 * Collects the shared constants of the client–server protocol: timeouts, header and package sizes,
 * the default charset, command codes, login status codes and session attribute keys. Response
 * command codes are their request codes with the top bit set, so they are negative as ints.
 * TOCPClientSessionHandler uses this to tell responses from requests. The login status bytes are
 * the values a login response carries. SESSION_CLOSED_REASON_KEY names the session attribute
 * through which the handler passes a close reason to sessionClosed.
 */
package com.fenbeto.taxioncall.communication.common;

/**
 * Only static fields with no methods. CLIENT_CONNECT_TIMEOUT is in milliseconds (20 000), while
 * WRITE_TIMEOUT, TIMESTAMP_TIMEOUT and MAX_PING_TIME are plain counts whose units come from their
 * comments. MAX_PACKAGE_SIZE works out to 30 720 bytes. TOK_QUIT_STATUS_NORMAL shares the value 0
 * with the login success status.
 */
public class TOCPConstants {

    /** 默认连接超时的时间: 20秒 */
    public static final long CLIENT_CONNECT_TIMEOUT = 20L * 1000L;

    /** 写超时的时长：30秒 */
    public static final int WRITE_TIMEOUT = 30;

    /** 包头固定总长度 注意，连续多条报文合并接收后的报文得剥离 UUID 总长度 */
    public static final int PK_HEAD_LENGTH = 26;

    /**
     * Sixteen bytes, the size of a 128-bit UUID in binary form.
     */
    public static final int PK_UUID_LENGTH = 16;

    /** 最大的报文包大小 单位：B */
    public static final int MAX_PACKAGE_SIZE = 1024 * 30;

    /** 报文内容最大长度 单位：B */
    public static final int CONTENT_MAX_LENGTH = 10214;

    /** 默认字符集 */
    public static final String DEFAULT_CHARSET = "GBK";

    /** MD5中的密钥 */
    private static final byte keyByteM = 0x4D;

    /** MD5中的密钥 */
    private static final byte keyByteD = 0x44;

    /** MD5中的密钥 */
    private static final byte keyByteFive = 0x35;

    private static final byte[] MD5 = new byte[] { keyByteM, keyByteD, keyByteFive, };

    /** 密钥 */
    private static final byte keyPart1 = 0x00;

    /** 密钥 */
    private static final byte keyPart2 = 0x00;

    /** 密钥 */
    private static final byte keyPart3 = 0x00;

    /** 密钥 */
    private static final byte keyPart4 = 0x00;

    /** 密钥 */
    private static final byte keyPart5 = 0x00;

    /** 密钥 */
    private static final byte keyPart6 = 0x00;

    /** 密钥 */
    private static final byte keyPart7 = 0x00;

    /** 密钥 */
    private static final byte keyPart8 = 0x00;

    /** 密钥 */
    private static final byte keyPart9 = 0x00;

    /** 密钥 */
    private static final byte keyPart10 = 0x00;

    /** 密钥 */
    private static final byte keyPart11 = 0x00;

    /** 密钥 */
    private static final byte keyPart12 = 0x00;

    /** 密钥 */
    private static final byte keyPart13 = 0x00;

    /** 密钥 */
    private static final byte keyPart14 = 0x00;

    /** 密钥 */
    private static final byte keyPart15 = 0x00;

    /** 密钥 */
    private static final byte keyPart16 = 0x00;

    /** 密钥 */
    private static final byte keyPart17 = 0x00;

    /** 密钥 */
    private static final byte keyPart18 = 0x00;

    /** 密钥 */
    private static final byte keyPart19 = 0x00;

    /** 密钥 */
    private static final byte keyPart20 = 0x00;

    /** 密钥 */
    private static final byte keyPart21 = 0x00;

    /** 密钥 */
    private static final byte keyPart22 = 0x00;

    /** 密钥 */
    private static final byte keyPart23 = 0x00;

    /** 密钥 */
    private static final byte keyPart24 = 0x00;

    /** 密钥 */
    private static final byte keyPart25 = 0x00;

    /** 密钥 */
    private static final byte keyPart26 = 0x00;

    /** 密钥 */
    private static final byte keyPart27 = 0x00;

    /** 密钥 */
    private static final byte keyPart28 = 0x00;

    /** 密钥 */
    private static final byte keyPart29 = 0x00;

    /** 密钥 */
    private static final byte keyPart30 = 0x00;

    /** 密钥 */
    private static final byte keyPart31 = 0x00;

    /** 密钥 */
    private static final byte keyPart32 = 0x00;

    /** 密钥 */
    private static final byte keyPart33 = 0x00;

    /** 密钥 */
    private static final byte keyPart34 = 0x00;

    /** 密钥 */
    private static final byte keyPart35 = 0x00;

    /** 密钥 */
    private static final byte keyPart36 = 0x00;

    /** 密钥 */
    private static final byte keyPart37 = 0x00;

    /** 密钥 */
    private static final byte keyPart38 = 0x00;

    /** 密钥 */
    private static final byte keyPart39 = 0x00;

    /** 密钥 */
    private static final byte keyPart40 = 0x00;

    /** 密钥 */
    public static final byte[] FIRST = { keyPart1, keyPart2, keyPart3, keyPart4, keyPart5, keyPart6, keyPart7, keyPart8, keyPart9, keyPart10, };

    /** 密钥 */
    public static final byte[] SECOND = { keyPart11, keyPart12, keyPart13, keyPart14, keyPart15, keyPart16, keyPart17, keyPart18, keyPart19, keyPart20, };

    /** 密钥 */
    public static final byte[] THIRD = { keyPart21, keyPart22, keyPart23, keyPart24, keyPart25, keyPart26, keyPart27, keyPart28, keyPart29, keyPart30, };

    /** 密钥 */
    public static final byte[] FOURTH = { keyPart31, keyPart32, keyPart33, keyPart34, keyPart35, keyPart36, keyPart37, keyPart38, keyPart39, keyPart40, };

    public static final String SERVER_LOGIN_NAME_FLAG = "";

    /** 标识session中存的客户端的id */
    public static final String SESSION_KEY_CLIENT_ID = "clientId";

    /** 标识session中存的用户名 */
    public static final String SESSION_KEY_USER_NAME = "userName";

    /** 标识session中存的sessionId */
    public static final String SESSION_KEY_SESSION_ID = "sessionName";

    /** 登陆请求 */
    public static final int TOK_LOGIN = 0x00000001;

    /** 登陆响应 */
    public static final int TOK_LOGIN_RESP = 0x80000001;

    /** 退出请求 */
    public static final int TOK_QUIT = 0x00000002;

    /** 退出响应 */
    public static final int TOK_QUIT_RESP = 0x80000002;

    /** 拆分报文 */
    public static final int TOK_SPLITED = 0x00000004;

    /** 心跳包 */
    public static final int TOK_ACT = 0x00000003;

    /** 心跳包响应 */
    public static final int TOK_ACT_RESP = 0x80000003;

    /** session关闭原因 */
    public static final String SESSION_CLOSED_REASON_KEY = "sessionClosedReason";

    /** 登陆响应状态：成功 */
    public static final byte TOK_LOGIN_RESP_STATUS_SUCCEED = 0;

    /** 登陆响应状态：失败：登陆用户或口令错误 */
    public static final byte TOK_LOGIN_RESP_STATUS_FAIL_USER_PWD_INVALID = 1;

    /** 登陆响应状态：失败：时间戳与当前时间差大于 TIMESTAMP_TIMEOUT */
    public static final byte TOK_LOGIN_RESP_STATUS_FAIL_TIME_INVALID = 2;

    /** 登陆响应状态：失败：无效的网络类型 */
    public static final byte TOK_LOGIN_RESP_STATUS_FAIL_NET_INVALID = 3;

    /** 登陆响应状态：失败：令牌错误 */
    public static final byte TOK_LOGIN_RESP_STATUS_FAIL_TOKEN_ERROR = 4;

    /** 登陆响应状态：失败：同名用户已登陆 */
    public static final byte TOK_LOGIN_RESP_STATUS_FAIL_SAME_USERNAME = 5;

    /** 登陆响应状态：失败 */
    public static final byte TOK_LOGIN_RESP_STATUS_FAIL_USER_DEFINED_ERROR = -1;

    /** 退出状态：正常 */
    public static final byte TOK_QUIT_STATUS_NORMAL = 0;

    /** 时间最大误差值 */
    public static final int TIMESTAMP_TIMEOUT = 480;

    /** 最大多少秒检测一次链路是否正常 */
    public static final int MAX_PING_TIME = 30;

    /** 服务端转发类型：服务器 */
    public static final int TRANSMIT_TYPE_SERVER = 1;

    /** 服务端转发类型：客户端 */
    public static final int TRANSMIT_TYPE_CLIENT = 2;
}
