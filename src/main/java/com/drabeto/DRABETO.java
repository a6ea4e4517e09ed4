/*
 * Wraps the native library drabeto_client, which is loaded once when the class is initialised, as
 * a Java class. Its native methods cover peer-to-peer connection setup, session reads and writes,
 * LAN search, cloud download, audio and video codec work, recording, snapshots and string
 * encryption. All natives except hl_encrypt and hl_decrypt return an int, and getDRABETOError
 * turns the listed codes into readable text. One shared instance from getInstance holds a single
 * Delegate. Each public callback_ method except callback_error passes its arguments to that
 * Delegate when one is set.
 */
package com.drabeto;

import android.util.Log;

/**
 * No constructor is declared, so the implicit public one lets code create instances with new
 * DRABETO() alongside the shared one from getInstance; each such object has its own delegate
 * field.
 */
public class DRABETO {

	/**
	 * Set on the first getInstance call and kept afterwards; the callback methods are instance
	 * methods, so they act on whichever object they are invoked on.
	 */
	private static DRABETO instance;
	private static final String TAG = "DRABETO";
	/**
	 * The target of every forwarding callback; while it is null, those callbacks do nothing except
	 * any logging.
	 */
	private Delegate delegate;

	/**
	 * audio_format and video_format are 0, which is also the value of HL_AUDIO_FMT_AAC and
	 * HL_VIDEO_FMT_H264 below; audio_channel is 1.
	 */
	public static final int audio_sample = 16000,audio_format = 0,video_format = 0,audio_channel = 1;
	public static final int is_callback_data = 1;

	/**
	 * The format codes suit the int format parameters of the hl_codec_ methods, such as
	 * in_audio_format and out_video_format.
	 */
	public static final int HL_AUDIO_FMT_AAC	= 0, HL_AUDIO_FMT_G711_A	= 1, HL_AUDIO_FMT_G711_U	= 2, HL_AUDIO_FMT_PCM	= 3;
	public static final int HL_VIDEO_FMT_H264	= 0, HL_VIDEO_FMT_H265		= 1, HL_VIDEO_FMT_MJPG		= 2;

	// SUCCESS
	public static final int HL_ERROR_SUCCESSFUL							= 	0;

	// HL_SDK
	public static final int HL_ERROR_NO_INITIALIZED						=	(-1);	// 没有初始化操作
	public static final int HL_ERROR_ALREADY_INITIALIZED				=	(-2);	// 已经初始化了
	public static final int HL_ERROR_TIME_OUT							=	(-3);	// 操作超时
	public static final int HL_ERROR_INVALID_ID							=	(-4);	// 无效id
	public static final int HL_ERROR_INVALID_PARAMETER					=	(-5);	// 无效参数
	public static final int HL_ERROR_DEVICE_NOT_ONLINE					=	(-6);	// 设备不在线
	public static final int HL_ERROR_FAIL_TO_RESOLVE_NAME				=	(-7);	// 域名解析失败
	public static final int HL_ERROR_INVALID_PREFIX						=	(-8);	// 无效前缀
	public static final int HL_ERROR_ID_OUT_OF_DATE					=	(-9);	//DID过期,被加入黑名单
	public static final int HL_ERROR_NO_RELAY_SERVER_AVAILABLE			=	(-10);	// 没有可用的转发服务器
	public static final int HL_ERROR_INVALID_SESSION_HANDLE				=	(-11);	// 通道句柄无效
	public static final int HL_ERROR_SESSION_CLOSE_REMOTE				=	(-12);	// 对方关闭了通道
	public static final int HL_ERROR_SESSION_CLOSE_TIMEOUT				=	(-13);	// 底层心跳超时，需要重新连接
	public static final int HL_ERROR_SESSION_CLOSE_CALLED				=	(-14);	// 我方关闭了通道
	public static final int HL_ERROR_REMOTE_SITE_BUFF_FULL				=	(-15);	// 对方接收buff满了
	public static final int HL_ERROR_USER_LISTEN_BREAK					=	(-16);	// 主动停止监听
	public static final int HL_ERROR_MAX_SESSION						=	(-17);	// session 超出连接数
	/**
	 * No constant uses -18 or -20, so getDRABETOError gives those values its unknown-error text.
	 */
	public static final int HL_ERROR_USER_CONNECT_BREAK					=	(-19);	// 主动打断连接
	public static final int HL_ERROR_INVALID_LICENSE					=	(-21);	// 无效License
    public static final int HL_ERROR_IS_P2P_CALLBACK_DATA				=   (-110);  // 你设置回调数据,主动读数据没有用
    public static final int HL_ERROR_IS_P2P_LISTEN_APP_CONNECT			=   (-111);  // 你设置回调app连接,主动读写数据是没有用的
    public static final int HL_ERROR_CLOUD_DOMAIN_PARSE_FAIL			=	(-112);  // 云服务器域名解析失败
    public static final int HL_ERROR_CLOUD_CONNECT_SVR_FAIL				=	(-113);  // 云服务器连接失败

    //codec
    public static final int HL_ERROR_CODEC_FAIL							=	(-114);  // 音视频编码解码拍照录像等失败
    /**
     * The codec codes continue from -114 after the cloud codes, and HL_ERROR_FAIL takes -118. All
     * error values must stay distinct, or the switch in getDRABETOError stops compiling.
     */
    public static final int HL_ERROR_CODEC_ID_INVALID         			=	(-115);  // 无效codec
    public static final int HL_ERROR_CODEC_NOT_I_FRAME					=	(-116);  // 需要I帧
    public static final int HL_ERROR_CODEC_DEST_BUFF_TOO_SMALL			=	(-117);  // 上层保存解码或编码后的buff太小

	// NET_SDK
	public static final int HL_ERROR_FAIL_TO_ALLOCATE_MEMORY			=	(-100); 	// 内存分配失败
	public static final int HL_ERROR_INVALID_INIT_STRING				=	(-101); 	// 无效加密字符串
	public static final int HL_ERROR_BUFF_FULL_LOCAL					=	(-102); 	// 我方发送buff满了
	public static final int HL_ERROR_BUFF_LEN							=	(-103); 	// 读取数据的上层buff太小
	public static final int HL_ERROR_DATA_LEN_ZERO						=	(-104); 	// 发送的数据必须大于0
	public static final int HL_ERROR_DATA_MAX_2M						=	(-105); 	// 发送的数据最大不超过2M
	public static final int HL_ERROR_DATA_INVALID						=	(-106); 	// 无效数据
	public static final int HL_ERROR_NOT_AVAILABLE						=	(-107); 	// 库没有开发该功能
	public static final int HL_ERROR_OPEN_FILE_FAIL						=	(-108); 	// 打开文件失败
	public static final int HL_ERROR_PATH_TOO_LENGTH					=	(-109); 	// 文件路径太长
	public static final int HL_ERROR_FAIL								=	(-118); 	// 失败
	
	// server
	public final static String SVR = "DAS-8DE0EB4BB3A72B770317DAC0EF68312A54AE06CDE0B99ACCFA9E2051C949F62AEA8377D9863FE4623313C4ACBC5FE7F8";
	
	// flag
	public static final int HL_CONNECT_MODE_ALL                         = 0; // LAN+P2P+SRELAY
	/**
	 * These values fit the int mode parameter of the hl_p2p_connect methods; modes 0 and 3 carry
	 * the same annotation.
	 */
	public static final int HL_CONNECT_MODE_LAN_ONLY                    = 1; // 内网局搜功能＋GPS内网, 密码由SDK加密
	public static final int HL_CONNECT_MODE_P2P             			= 2; // LAN+P2P
	public static final int HL_CONNECT_MODE_SRELAY              		= 3; // LAN+P2P+SRELAY
	public static final int HL_CONNECT_MODE_SRELAY_ONLY                 = 4; // 内网局搜功能＋GPS内网, 使用SRELAY, 不介入UI请调用这种方式
	public static final int HL_CONNECT_MODE_FAST             			= 5; // LAN+P2P+TCP
	public static final int HL_CONNECT_MODE_TCP               		    = 6; // TCP直连, 用户自己处理密码和解码

	// status
	public static final int HL_CONNECT_STATUS_UNKNOW 					= 0;//未知
	public static final int HL_CONNECT_STATUS_ONLINE_LAN 				= 1;//局域网
	public static final int HL_CONNECT_STATUS_ONLINE_P2P 				= 2;//穿透
	public static final int HL_CONNECT_STATUS_ONLINE_DEV_RELAY 			= 3;//设备转发
	public static final int HL_CONNECT_STATUS_ONLINE_PLAT_RELAY 		= 4;//用UDP传输平台转发
	public static final int HL_CONNECT_STATUS_ONLINE_SVR_RELAY 			= 5;//用UDP先穿透，不行就服务器转发
	public static final int HL_CONNECT_STATUS_ONLINE_SVR_RELAY_TCP 		= 6;//用TCP连接云服务器转发

	/**
	 * Creates the object on the first call and returns that same object on every later call, so
	 * setDelegate and hl_p2p_set_callback reach one shared object when both go through here.
	 */
	public static DRABETO getInstance()
	{
		if ( instance == null ){
			instance = new DRABETO();
		}
	    return instance;
	}

	/**
	 * Replaces any earlier delegate; passing null stops all forwarding, while callback_search_lan
	 * and callback_error still log.
	 */
	public void setDelegate ( Delegate delegate ){
		this.delegate =delegate;
	}

	/**
	 * Static natives can be called without an instance; the static initialiser has already loaded
	 * the library before any of them can run.
	 */
	public static native int hl_p2p_init(String init_str, int local_port, int max_session, int thread_cnt, int log_level);
	public static native int hl_p2p_deinit();
	/**
	 * Unlike its neighbours, this is an instance method, so under JNI the native side receives the
	 * DRABETO object it is called on; calling it on getInstance() matches the object whose
	 * delegate was set there.
	 */
	public native int hl_p2p_set_callback();
	public static native int hl_p2p_connect(String p2p_id, int mode, byte[] nettype);
	public static native int hl_p2p_connect_async(String p2p_id, int mode, byte[] NetType);
	public static native int hl_p2p_connect_break();
	public static native int hl_p2p_connect_by_server(String p2p_id, int mode, String p2p_ip, byte[] nettype);
	public static native int hl_p2p_connect_by_server_async(String p2p_id, int mode, String p2p_ip, byte[] nettype);
	public static native int hl_p2p_close(int session_handle);
	public static native int hl_p2p_force_close(int session_handle);
	public static native int hl_p2p_check(int session_handle);
	public static native int hl_p2p_write(int session_handle, int channel, byte[] data, int data_len, boolean safe_transfer);
	/**
	 * Java passes ints by value, so int[] arguments such as out_data_len give the native code an
	 * array it can write a result into.
	 */
	public static native int hl_p2p_read(int session_handle, int channel, byte[] out_data, int[] out_data_len, int out_data_max_len);
	public static native int hl_p2p_read_tcp(int session_handle, int channel, byte[] out_data, int[] out_data_len, int out_data_max_len);
	public static native int hl_p2p_read_break(int session_handle, int channel);

	/**
	 * reserve and pending are int arrays for the same reason, letting the native side write values
	 * back into them.
	 */
	public static native int hl_p2p_check_buffer(int session_handle,int channel, int[] reserve, int[] pending);
	public static native int hl_p2p_clear_local_buffer (int session_handle, int channel, int clear);
	public static native int hl_p2p_get_session_count();
	public static native int hl_p2p_get_version();
	
	public static native int hl_p2p_search_lan();
	
	public static native int hl_cloud_download(int session_handle, String p2p_id, int flag, String url_str,String file_path, String user_name, String passwd, String re_serv);

	public static native int hl_codec_init(int codec_id, int audio_format, int video_format, int byte_per_sample, int channel);
	public static native int hl_codec_deinit(int codec_id);
	public static native int hl_codec_audio_encode(int codec_id, byte[] in_data, int in_data_len, int in_audio_format, byte[] out_data, int out_data_max_len, int[] out_data_len);
	public static native int hl_codec_audio_decode(int codec_id, byte[] in_data, int in_data_len, int out_audio_format, byte[] out_data, int out_data_max_len, int[] out_data_len);
	/**
	 * Besides out_data_len, the video decoder takes out_width and out_height arrays for writing
	 * back the frame size.
	 */
	public static native int hl_codec_video_decode(int codec_id, byte[] in_data, int in_data_len, int out_video_format, byte[] out_data, int out_data_max_len, int[] out_data_len, int out_data_exp_size, int[] out_width, int[] out_height);
	public static native int hl_codec_record_start(int codec_id, String path_name, int video_format, int audio_format);
	public static native int hl_codec_record_stop(int codec_id);
	public static native int hl_codec_record_write_video(int codec_id, byte[] data, int data_len, int pts, int key_flag);
	public static native int hl_codec_record_write_audio(int codec_id, byte[] data, int data_len, int pts);
	
	/**
	 * Unlike the other hl_codec_ methods, this one takes no codec_id.
	 */
	public static native int hl_codec_take_picture(String path_name, byte[] data, int data_len, int key_flag, int width, int heigh);

	public static native String hl_encrypt(String str);
	public static native String hl_decrypt(String str);

	/**
	 * Builds the text by putting the code in front of a fixed message. For example, -3 gives "-3
	 * 操作超时，可以重复操作". Some messages differ in wording from the constant comments above, such as the
	 * one for -16.
	 */
	public static String getDRABETOError( int err_code ){
		switch (err_code){
			case HL_ERROR_SUCCESSFUL : return err_code + " 成功操作";
			case HL_ERROR_NO_INITIALIZED : return err_code + " 库未初始化";
			case HL_ERROR_ALREADY_INITIALIZED : return err_code + " 已经初始化好了，不需要再初始化";
			case HL_ERROR_TIME_OUT : return err_code + " 操作超时，可以重复操作";
			case HL_ERROR_INVALID_ID : return err_code + " 无效DID";
			case HL_ERROR_INVALID_PARAMETER : return err_code + " 无效参数";
			case HL_ERROR_DEVICE_NOT_ONLINE : return err_code + " 设备不在线";
			case HL_ERROR_FAIL_TO_RESOLVE_NAME : return err_code + " 域名解析失败";
			case HL_ERROR_INVALID_PREFIX : return err_code + " 无效前缀";
			case HL_ERROR_ID_OUT_OF_DATE : return err_code + " DID过期，被加入黑名单";
			case HL_ERROR_NO_RELAY_SERVER_AVAILABLE : return err_code + " 没有可用的转发服务器";
			case HL_ERROR_INVALID_SESSION_HANDLE : return err_code + " session无效";
			case HL_ERROR_SESSION_CLOSE_REMOTE : return err_code + " 对方关闭了session";
			case HL_ERROR_SESSION_CLOSE_TIMEOUT : return err_code + " 底层⼼跳超时，需要重新连接";
			case HL_ERROR_SESSION_CLOSE_CALLED : return err_code + " 我方关闭了session";
			case HL_ERROR_REMOTE_SITE_BUFF_FULL : return err_code + " 对方接收buff满了";
			case HL_ERROR_USER_LISTEN_BREAK : return err_code + " 主动打断监听";
			case HL_ERROR_MAX_SESSION : return err_code + " session 超出连接数";
			case HL_ERROR_USER_CONNECT_BREAK : return err_code + " 主动打断连接";
			case HL_ERROR_INVALID_LICENSE : return err_code + " 无效LICENSE";

			case HL_ERROR_FAIL_TO_ALLOCATE_MEMORY : return err_code + " 内存分配失败";
			case HL_ERROR_INVALID_INIT_STRING : return err_code + " 无效加密字串";
			case HL_ERROR_BUFF_FULL_LOCAL : return err_code + " 我方发送buff满了";
			case HL_ERROR_BUFF_LEN : return err_code + " 读取数据的上层buff太小";
			case HL_ERROR_DATA_LEN_ZERO : return err_code + " 发送的数据必须大于0";
			case HL_ERROR_DATA_MAX_2M : return err_code + " 发送的数据最大不超过2M";
			case HL_ERROR_DATA_INVALID : return err_code + " 无效数据";
			case HL_ERROR_NOT_AVAILABLE : return err_code + " 库没有开发该功能，请联系示例公司";
			case HL_ERROR_OPEN_FILE_FAIL : return err_code + " 打开文件失败";
			case HL_ERROR_PATH_TOO_LENGTH : return err_code + " 文件路径太长";
			case HL_ERROR_IS_P2P_CALLBACK_DATA : return err_code + " 你开启了p2p库回调数据，不需要你去读数据";
			case HL_ERROR_CLOUD_DOMAIN_PARSE_FAIL : return err_code + " 云端服务器域名解析失败";
			case HL_ERROR_CLOUD_CONNECT_SVR_FAIL : return err_code + " 云服务器连接失败";


			//codec
			case HL_ERROR_CODEC_FAIL : return err_code + " 音视频编解码拍照录像等失败";
            case HL_ERROR_CODEC_ID_INVALID : return err_code + " cid无效";
            case HL_ERROR_CODEC_NOT_I_FRAME : return err_code + " 需要i帧";
            case HL_ERROR_CODEC_DEST_BUFF_TOO_SMALL : return err_code + " 上层保存解码或编码后数据的buff太小";



			// Reached for -18, -20, -111, -118, every positive value and any other code not listed
			// above; the result is the code followed by 未知错误.
			default : return err_code + " 未知错误";
		}
	}
	
	/**
	 * Only writes an error-level log line and never reaches the delegate. The line labels err_code
	 * as type and the channel string as error.
	 */
	public void callback_error( int err_code, String p2p_id, String channel )
	{
		Log.e(TAG, "qwe....callback_error()...did=" + p2p_id + " type=" + err_code + " error=" + channel );
	}
	
	/**
	 * Logs every call at error level, then forwards did and bEnd unchanged.
	 */
	public void callback_search_lan( String did , int bEnd)
	{
		Log.e(TAG, "qwe....callback_search_lan()...did=" + did + " bEnd=" + bEnd);

		// Copies the field into a local so that the null check and the call use the same reference
		// even if setDelegate runs in between; every forwarder below follows the same pattern.
		Delegate delegate = this.delegate;
		if (delegate != null) {
			delegate.callback_search_lan( did , bEnd );
		}
    }

    /**
     * p2p_id is dropped here: the delegate gets only status and nettype, so when several devices
     * are connected it cannot tell from this call which one changed.
     */
    public void callback_connect_status( String p2p_id , int status , int nettype) {
		Delegate delegate = this.delegate;
		if (delegate != null) {
			delegate.callback_connect_status( status , nettype );
		}
    }

    /**
     * Hands on the same array reference without copying it, with in_data_size as the length
     * argument.
     */
    public void callback_session_data( int session_handle, int channel, byte[] in_data, int in_data_size ){
		Delegate delegate = this.delegate;
		if (delegate != null) {
			delegate.callback_session_data( session_handle , channel , in_data , in_data_size );
		}
	}
    
    /**
     * user_handle becomes the delegate's handle argument.
     */
    public void callback_cloud_progress( int user_handle, long total_size, long  read_size )
    {
		Delegate delegate = this.delegate;
		if (delegate != null) {
			delegate.callback_cloud_progress( user_handle , total_size , read_size );
		}
    }
    
    public void callback_cloud_result( int user_handle,String path)
    {
		Delegate delegate = this.delegate;
		if (delegate != null) {
			delegate.callback_cloud_result( user_handle , path );
		}
    }
    
    /**
     * The session handle, up and down are passed on unchanged, with no conversion or units applied
     * in Java.
     */
    public void callback_bandwidth(int session_handle, int up, int down)
    {
		Delegate delegate = this.delegate;
		if (delegate != null) {
			delegate.callback_bandwidth( session_handle , up , down );
		}
	}
    
    static {
    	// Runs once, when the class is first initialised, before any native method can be called.
    	// If the library cannot be loaded, class initialisation fails and every later use of DRABETO
    	// fails with it.
    	System.loadLibrary("drabeto_client");
    }

    /**
     * The forwarders in DRABETO call these methods. callback_cloud_result's second argument receives
     * the path passed to DRABETO.callback_cloud_result, and callback_cloud_progress receives
     * total_size then read_size.
     */
    public interface Delegate {

		/**
		 * did and bEnd arrive exactly as callback_search_lan received them, after that method has
		 * logged them.
		 */
		void callback_search_lan(String did, int bEnd);

		/**
		 * No device ID arrives here, because callback_connect_status drops p2p_id before
		 * forwarding.
		 */
		void callback_connect_status( final int status, final int nettype);

        /**
         * len receives the in_data_size value from callback_session_data, and data is the same
         * array that method was given.
         */
        void callback_session_data( final int session_handle , final int channel, byte[] data , int len );
    		
    	void callback_cloud_progress(int handle, long size, long progress);
    	
    	void callback_cloud_result(int uid, String error);
    	
    	/**
    	 * Called from callback_bandwidth with its three ints in the same order.
    	 */
    	void callback_bandwidth(int session_handle, int up, int down);
    }
}
