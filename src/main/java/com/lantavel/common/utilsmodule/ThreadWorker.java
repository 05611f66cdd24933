/*
 * Runs messages on a private background HandlerThread and on the main thread. Subclasses handle
 * work messages in onWorkHandler, and results they post to mUIHandler arrive in onUIHandler. A
 * work message is cancelled by setting its arg2 to 1 and removing queued messages with the same
 * what. destroy cancels mCurrentWork, stops the thread and drops both handlers.
 */
package com.lantavel.common.utilsmodule;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 所有工作消息都在一个子线程中执行，如果需要子线程向UI线程发送数据，应该postMessage<p>
 * onWorkHandler,在子线程运行，尽量不要对成员变量操作，否则并发会带来不可预知的影响<p>
 * onUIHandler,在主线程运行,处理onWorkHandler送回来的消息<p> 由于mCurrentWork 对象被多线程访问，
 * 需要对该对象加锁和不访问该对象的变量,否则在cancelCurrentWork的时候会造成并发异常<p>
 * 
 * 在子类的UI Handler中释放资源，由于destroy只是置了引用为空，不能处理任何异步的事情
 * 
 */
public abstract class ThreadWorker
{
  private static final String TAG = ThreadWorker.class.getSimpleName();
  protected Handler mWorkHandler = null;
  protected Handler mUIHandler = null;
  protected Message mCurrentWork = null;
  private AtomicBoolean mIsQuit = null;
  private HandlerThread mWorkThread = null;
  
  public ThreadWorker()
  {
	  super();
	  mIsQuit = new AtomicBoolean(false);
	  // getTag is called here in the constructor, so a subclass override runs before that
	  // subclass's own fields are initialized.
	  mWorkThread = new HandlerThread(getTag() + "-" + hashCode());
	  mWorkThread.start();
	  mWorkHandler = new Handler(mWorkThread.getLooper(), new Handler.Callback()
	  {
		  
		  @Override
		  public boolean handleMessage(Message msg)
		  {
			  return onWorkHandler(msg);
		  }
	  });
	  mUIHandler = new Handler(Looper.getMainLooper(), new Handler.Callback()
	  {
		  
		  @Override
		  public boolean handleMessage(Message msg)
		  {
			  return onUIHandler(msg);
		  }
	  });
  }
  
  protected String getTag(){
  	  return TAG;
  }
  
  protected abstract boolean onWorkHandler(Message msg);
  
  protected abstract boolean onUIHandler(Message msg);
  
  public void destroy()
  {
	  mIsQuit.compareAndSet(false, true);
	  // Cancelling comes before the handlers are nulled, because cancelWork does nothing once
	  // mWorkHandler is null; quit then discards any messages still queued.
	  cancelCurrentWork();
	  if (mWorkThread != null)
	  {
		  mWorkThread.quit();
	  }
	  mWorkThread = null;
	  mWorkHandler = null;
	  mUIHandler = null;
  }
  
  public void cancelCurrentWork()
  {
	  cancelWork(mCurrentWork);
	  mCurrentWork = null;
  }
  
  public synchronized void cancelWork(Message work)
  {
	  if (mWorkHandler != null && work != null)
	  {
	    	  // arg2置1标记该工作已取消
	    	  synchronized (work)
	          {
	        	  work.arg2 = 1;
	          }
		  // Removes every queued message with this what, not only this instance. A message already
		  // running is not stopped and must check arg2 itself.
		  mWorkHandler.removeMessages(work.what);		 
	  }
  }
}
