/*
 * Keeps the logged-in user's session across restarts by Java-serializing a UserP2P, hex-encoding
 * the bytes with HexUtil and storing the text under one key in a private preferences file.
 * getLocalUserSession reverses those steps, and clear writes an empty string, which the reader
 * treats as no session.
 */
package com.dorrobex.A6988478760380.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.sohu.sdk.common.toolbox.StringUtils;
import com.dorrobex.A6988478760380.model.UserP2P;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;

public class UserManagerUtil {
	
	public static final String USER_SESSION_FILE="user_session_file";
	public static final String USER_SESSION_HEX="user_session_hex";
	
	/**清除当前的用户信息*/
	public static void clear(Context context){
		SharedPreferences sp=context.getSharedPreferences(USER_SESSION_FILE,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putString(USER_SESSION_HEX, "");
		editor.commit();
	}
	
	/**更新用户session信息*/
	public static void save(Context context,UserP2P session){
		// getHex returns null when serialization fails, for example if UserP2P or one of its
		// fields is not Serializable, and then the stored session is left unchanged.
		String hex=getHex(session);
		if(StringUtils.isNotBlank(hex)){		
			SharedPreferences sp=context.getSharedPreferences(USER_SESSION_FILE,Context.MODE_PRIVATE);
			SharedPreferences.Editor editor=sp.edit();
			editor.putString(USER_SESSION_HEX, hex);
			editor.commit();
		}
	}
	
	public static String getHex(UserP2P session){
		String hex=null;
		try {
			ByteArrayOutputStream os=new ByteArrayOutputStream();
			ObjectOutputStream oos=new ObjectOutputStream(os);
			oos.writeObject(session);
			byte[] bytes=os.toByteArray();
			oos.close();
			hex=HexUtil.bytes2Hex(bytes);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return hex;
	}
	
	/**获取本地用户信息*/
	public static UserP2P getLocalUserSession(Context context){
		// Returns null when nothing is stored, after clear, or when the stored bytes no longer
		// deserialize into the current UserP2P class.
		UserP2P session=null;
		try {
			SharedPreferences sp=context.getSharedPreferences(USER_SESSION_FILE,Context.MODE_PRIVATE);
			String hex=sp.getString(USER_SESSION_HEX, "");
			if(StringUtils.isNotBlank(hex)){
				byte[] bytes=HexUtil.hex2Bytes(hex);
				ByteArrayInputStream is=new ByteArrayInputStream(bytes);
				ObjectInputStream ois=new ObjectInputStream(is);
				session=(UserP2P)ois.readObject();
				ois.close();
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return session;
	}
}
