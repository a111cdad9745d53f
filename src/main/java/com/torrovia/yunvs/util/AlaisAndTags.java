/*
 * Registers a JPush alias and an optional single tag for the device as soon as an instance is
 * built. The constructor posts a message to its handler, and the handler sends the alias and tag
 * set to JPush. When the result code is 6002, the callback reposts the same message one minute
 * later, so that case keeps retrying until another code comes back.
 */
package com.torrovia.yunvs.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.LinkedHashSet;
import java.util.Set;

public class AlaisAndTags {
    private static final int MSG_SET_ALIAS = 1001; 
    private Context myContext;
    private String Alias,tag;
    
	public AlaisAndTags(Context context,String Alias,String tag){		
		myContext=context;
		this.Alias=Alias;
		this.tag=tag;
		 // Field initializers run before this body, so mHandler already exists when the message is
		 // posted.
		 mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, null));
	}
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {

           System.out.println("Clean______-setAlias"+code);
            System.out.println("Now The Alias:"+alias);
            System.out.println("Now The Tags:"+tags);
        	    switch (code) {
            case 0:
          	  System.out.println("设置标签成功");
                break;
            case 6002:
          	  System.out.println("设置标签失败，稍后重试");
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, null),1000*60);
                break;
            default:
          	  System.out.println("设置标签失败，其他原因");
            break;
        	    }
        }
    };
    
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_SET_ALIAS:
         	   LinkedHashSet<String> tagSet=new LinkedHashSet<String>();
         	   // A null tag sends an empty set rather than a set holding null.
         	   if(tag!=null){
         		   tagSet.add(tag);
         	   }
                JPushInterface.setAliasAndTags(myContext, Alias, tagSet, mAliasCallback);  
              
                break;
            default:
            }
        }
    };
	
}
