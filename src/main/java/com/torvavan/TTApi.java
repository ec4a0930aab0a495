package com.torvavan;

import android.content.Context;
import android.text.TextUtils;

import com.torvavan.app.App;
import com.torvavan.audio.GroupAudioCallback;
import com.torvavan.audio.IAudio;
import com.torvavan.group.IGroup;

public class TTApi {
    static {
        // These native libraries load once, when the class initializes. If any is absent, loading
        // throws UnsatisfiedLinkError and TTApi cannot be used.
        System.loadLibrary("AudioCodec");
        System.loadLibrary("AudioCodecR5");
        System.loadLibrary("radiovoice");
        System.loadLibrary("torvavan");
    }
    /**
     * 注册对讲SDK
     * @param context       Context对象
     * @param srcid     公司ID
     * @param saveDataPath  用于SDK存取用户对讲相关信息的文件路径
     * @param appCallback        用于SDK通知注册结果的回调
     */
    public static void register(Context context, int srcid, String saveDataPath, AppCallBack appCallback) {
        App.createInstance(saveDataPath, null).init(context, srcid, saveDataPath, appCallback);
    }
    /**
     * Same as register, except that crashCallback is given to the instance.
     */
    public static void registerEx(Context context, int srcid, String saveDataPath, AppCallBack appCallback,CrashCallBack crashCallback) {
        App.createInstance(saveDataPath, crashCallback).init(context, srcid, saveDataPath, appCallback);
    }
    /**
     * 注销对讲SDK，调用该接口会清理对讲SDK本地相关信息，请谨慎操作
     */
    public static void unregister() {
        App.destroyInstance();
    }
    /**
     * 连接服务器
     * @param userid    用户id
     * @param areaid     区域id
     * @param token     用户登录鉴权token
     * @return true 表示提交连接请求成功，不表示连接成功；false 表示提交失败，不走回调
     */
    public static boolean connect(long userid, int areaid, String token) {
        // Without an instance this returns false and makes no request. True means only that the
        // request was submitted; the outcome arrives through the callback.
        return App.getInstance()==null?false:App.getInstance().connect(userid, areaid, token);
    }

    /**
     * 向SDK申请创建群组，并将当前用户加入群组中
     * @return true 表示提交创建群组请求成功，不表示创建群组成功；false 表示提交请求失败，不会走回调
     */
    public static boolean createGroup(){return App.getInstance()==null?false:App.getInstance().createGroup();}

    /**
     * 加入群组
     * @param groupid   群组Id
     * @return true 表示提交加入群组请求成功，不表示加入群组成功；false 表示提交请求失败，不会走回调
     */
    public static boolean joinGroup(long groupid) {return App.getInstance()==null?false:App.getInstance().joinGroup(groupid, null);}

    /**
     * 加入群组
     * @param groupid   群组Id
     * @param nickname  昵称
     * @return true 表示提交加入群组请求成功，不表示加入群组成功；false 表示提交请求失败，不会走回调
     */
    public static boolean joinGroupEx(long groupid,String nickname) {return App.getInstance()==null?false:App.getInstance().joinGroup(groupid,nickname);}

    /**
     * 退出群组
     * @param groupid   群组Id
     * @return true 表示提交退出群组请求成功，不表示退出群组成功；false 表示提交请求失败，不会走回调
     */
    public static boolean exitGroup(long groupid) {return App.getInstance()==null?false:App.getInstance().exitGroup(groupid);}

    /**
     * 获取语音相关接口
     * @param group 群组
     * @param groupAudioCallback  回调接口
     * @return  语音接口对象
     */
    public static IAudio getGroupAudio(IGroup group, GroupAudioCallback groupAudioCallback) {
        // A null group or callback yields null rather than an audio object.
        if(group != null && groupAudioCallback != null) {
            return group.getAudio(groupAudioCallback);
        }
        return null;
    }

    /**
     * 在群组中发送文本信息
     * @param group 群组
     * @param content  要发送的文本
     * @param context   发送的文本标识
     * @return true 表示提交发送群组文本请求成功，不表示发送成功；false 表示提交请求失败
     */
    public static boolean sendGroupText(IGroup group, String content, long context) {
        // A null group or empty content returns false without sending anything.
        if(group != null && !TextUtils.isEmpty(content)) {
            return group.sendText(content, context);
        }
        return false;
    }

    /**
     * 断开与服务器的连接
     */
    public static void disconnect() {
        // With no instance, disconnect, restoreConnect and setTestMode do nothing.
        if(App.getInstance()!=null) {
            App.getInstance().disconnect();
        }
    }
    public static void restoreConnect() {
        if(App.getInstance()!=null) {
            App.getInstance().restoreConnect();
        }
    }
    /**
     * 设置测试模式
     */
    public static void setTestMode(boolean testmode) {
        if(App.getInstance()!=null){
            App.getInstance().setTestMode(testmode);
        }
    }
}
