/*
 * Carries a login request that authenticates either by signature or by token, and converts it to
 * and from a byte body. The caller fills the fields and may build the signature with
 * generateUserSign from userName and timestamp. getBytes then writes a type byte, the signature or
 * token, the user name, a fixed-width timestamp, extended bytes, a client id and a relogin flag.
 * valueOf reads that layout back and accepts bodies that stop before the client id or the flag.
 */
package com.fenbeto.taxioncall.communication.message.tocc;

import com.fenbeto.taxioncall.communication.common.TOCPConstants;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.MD5;
import com.fenbeto.taxioncall.communication.util.StringUtils;
import com.fenbeto.taxioncall.communication.util.Tools;
import com.fenbeto.taxioncall.communication.util.UUIDUtils;

import org.apache.mina.core.buffer.IoBuffer;

public class LoginMessage extends AbstractMessage {

    private static final long serialVersionUID = 3863654047762745040L;

    public static final byte LOGIN_TYPE_BY_PASSPORD = 1;
    public static final byte LOGIN_TYPE_BY_TOKEN = 2;

    // 登录类型 1—用户名/密码登录 2—Token登录
    private byte loginType = LOGIN_TYPE_BY_PASSPORD;
    // 用户名
    private String userName;
    // 时间戳
    private String timestamp;
    // 用户签名
    private byte[] userSigh;
    // Token
    private String token;
    // 扩展信息
    private byte[] extendedInformation;
    // 昵称
    private String nickName;
    /**
     * Not written by getBytes or read by valueOf, like taxiPhoneNumber and corpse; it is only held
     * for callers through its accessors.
     */
    private boolean onDuty;
    // 司机工号
    private int taxiId;
    private String taxiPhoneNumber;
    // 手机号码
    private String cellphoneNumber;
    private boolean corpse;
    // 唯一标识
    private String clientId;

    private boolean isRelogin = false;

    public String getToken() {
        return token;
    }

    public String getNickName() {
        return nickName;
    }

    public boolean isCorpse() {
        return corpse;
    }

    public void setCorpse(boolean corpse) {
        this.corpse = corpse;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getCellphoneNumber() {
        return cellphoneNumber;
    }

    public void setCellphoneNumber(String cellphoneNumber) {
        this.cellphoneNumber = cellphoneNumber;
    }

    public boolean isOnDuty() {
        return onDuty;
    }

    public void setOnDuty(boolean onDuty) {
        this.onDuty = onDuty;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getTaxiId() {
        return taxiId;
    }

    public void setTaxiId(int taxiId) {
        this.taxiId = taxiId;
    }

    public String getTaxiPhoneNumber() {
        return taxiPhoneNumber;
    }

    public void setTaxiPhoneNumber(String taxiPhoneNumber) {
        this.taxiPhoneNumber = taxiPhoneNumber;
    }

    public byte getLoginType() {
        // The stored type is recomputed on every call. A token that StringUtils.isEmpty counts as
        // empty gives 1 (password); anything else gives 2 (token). So setting a token switches
        // getBytes to token login, and a type decoded by valueOf is overwritten the next time this
        // runs.
        loginType = StringUtils.isEmpty(token) ? LOGIN_TYPE_BY_PASSPORD : LOGIN_TYPE_BY_TOKEN;
        return loginType;
    }

    public byte[] getExtendedInformation() {
        return extendedInformation;
    }

    public void setExtendedInformation(byte[] extendedInformation) {
        this.extendedInformation = extendedInformation;
    }

    public byte[] getUserSigh() {
        return userSigh;
    }

    public void setUserSigh(byte[] userSigh) {
        this.userSigh = userSigh;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Generate the user signature
     */
    public byte[] generateUserSign(String userVerifyAff) {
        byte[] sign = null;
        if (userVerifyAff == null) {
            sign = null;
        } else {
            // The buffer does not auto-expand, so the four TOCPConstants separators plus user
            // name, verification value and timestamp must fit in 200 bytes. userName and timestamp
            // must be set first, and here they are encoded with the platform default charset, not
            // GBK.
            IoBuffer bb = IoBuffer.allocate(200);
            bb.put(TOCPConstants.FIRST);
            bb.put(userName.getBytes());
            bb.put(TOCPConstants.SECOND);
            bb.put(userVerifyAff.getBytes());
            bb.put(TOCPConstants.THIRD);
            bb.put(timestamp.getBytes());
            bb.put(TOCPConstants.FOURTH);
            byte[] byteArray = new byte[bb.position()];
            bb.position(0);
            bb.get(byteArray, 0, byteArray.length);
            sign = MD5.getHash(byteArray);
        }
        return sign;
    }

    @Override
    public String toString() {
        return "Login\t" + this.getSequence32() + "\t" + userName + "\t" + timestamp;
    }



    @Override
    public int getCommand() {
        return 1;
    }



    @Override
    public byte[] getBytes() {
        IoBuffer bb = IoBuffer.allocate(200);
        bb.setAutoExpand(true);
        // getLoginType is called twice, and both calls derive the type from the token, so the type
        // byte written and the branch taken agree.
        bb.put(this.getLoginType());

        if (LOGIN_TYPE_BY_PASSPORD == this.getLoginType()) {
            // Length prefixes are single bytes that valueOf masks with 0xFF. The signature, token,
            // user name and extended information must therefore each stay within 255 bytes.
            bb.put((byte) userSigh.length);
            bb.put(userSigh);
        } else {
            byte[] tokenBytes = StringUtils.getBytes(token, "GBK");
            bb.put((byte) tokenBytes.length);
            bb.put(tokenBytes);
        }
        byte[] userName = StringUtils.getBytes(this.userName, "GBK");
        bb.put((byte) userName.length);
        bb.put(userName);
        // The timestamp has no length prefix, because valueOf reads exactly 14 bytes; it must
        // encode to 14 GBK bytes.
        bb.put(StringUtils.getBytes(timestamp, "GBK"));
        if (extendedInformation == null) {
            bb.put((byte) 0);
        } else {
            bb.put((byte) extendedInformation.length);
            if (extendedInformation.length > 0) {
                bb.put(extendedInformation);
            }
        }
        // The client id has no prefix either, because valueOf reads 32 bytes when any remain, so a
        // 32-character id round-trips.
        bb.put(StringUtils.getBytesISO88591(clientId));
        bb.put(isRelogin?(byte)1:(byte)0);
        // Example: a password login with a 16-byte signature, user "abc", a 14-byte timestamp, no
        // extended information and a 32-byte client id gives 1+1+16+1+3+14+1+32+1 = 70 bytes.
        byte[] msg = new byte[bb.position()];
        bb.flip();
        bb.get(msg);
        bb.clear();
        return msg;
    }



    @Override
    public void valueOf(IoBuffer bb) {
        // The type byte is taken as sent and chooses the branch below. The next byte is an
        // unsigned length from 0 to 255.
        this.loginType = bb.get();
        int userSignLength = bb.get() & 0xFF;
        byte[] body = new byte[userSignLength];
        bb.get(body);
        if (LOGIN_TYPE_BY_PASSPORD == this.loginType) {
            userSigh = body;
        } else {
            token = StringUtils.newString(body, "GBK");

        }

        int userNameLength = bb.get() & 0xFF;
        body = new byte[userNameLength];
        bb.get(body);
        userName = StringUtils.newString(Tools.trim(body), "GBK");
        body = new byte[14];
        bb.get(body);
        timestamp = StringUtils.newString(Tools.trim(body), "GBK");
        int attachmentLength = bb.get() & 0xFF;
        if (attachmentLength > 0) {
            body = new byte[attachmentLength];
            bb.get(body);
            extendedInformation = body;
        }
        // Without a client id in the body, a token login reuses the token as its id and a password
        // login gets a new id from UUIDUtils.createId. Any relogin byte other than 1 reads as
        // false.
        if (bb.hasRemaining()) {
            body = new byte[32];
            bb.get(body);
            clientId = StringUtils.newStringISO88591(body);
        } else {
            if (LOGIN_TYPE_BY_TOKEN == this.loginType) {
                clientId = token;
            } else {
                clientId = UUIDUtils.createId();
            }
        }
        if (bb.hasRemaining()) {
            byte b = bb.get();
            isRelogin = b==1?true:false;
        }
        // clear resets the caller's buffer position and limit rather than leaving it just past the
        // body.
        bb.clear();
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public boolean isRelogin() {
        return isRelogin;
    }

    public void setRelogin(boolean isRelogin) {
        this.isRelogin = isRelogin;
    }

}
