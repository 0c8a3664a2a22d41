/*
 * Builds and posts system notifications from push data, and keeps a small static queue of
 * remote-notification details that the game reads back later. postNotification chooses between a
 * plain text notification and a custom-layout one. When the custom path gets a media URL but no
 * bitmap, it hands every argument to AsyncTaskLoadImage, which downloads the image and calls
 * postNotificationClans again with the bitmap, or with the URL cleared if the download fails.
 * Layouts, view ids, strings and icons are found by name at run time through getR. AddRemoteNotif
 * fills the queue; the job id, action, gift context and target getters only peek at the newest
 * entry, while GetRemoteNotifSource pops it, so the source must be read last.
 */
package com.solneren.android.core;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;


public class PDPushMessageReceivingService {
	private final static  String TAG = "#PDPushMessage";

	/**
	 * Capacity of the remote-notification queue; AddRemoteNotif ignores entries once 10 are held.
	 */
	private static final 	int 	REMOTE_NOTIFS_MAX = 10;

	/**
	 * Parallel arrays that together form the remote-notification queue, indexed 0 to
	 * remoteNotifsNumber-1; they stay null until the first AddRemoteNotif allocates them.
	 */
	private static int[] 		remoteNotifsJobIds;
	private static PDPush.PUSHNOTIFICATIONACTION[] 	remoteNotifsAction;
	private static String[]		remoteNotifsSource;
	private static String[]		remoteNotifsTarget;
	private static int[]		remoteNotifsGiftContext;
	/**
	 * Checked by postNotificationClans, which posts nothing while this is false.
	 */
	private static boolean usePush = true;
	/**
	 * Number of queued entries and also the next write index; the newest entry sits at
	 * remoteNotifsNumber-1.
	 */
	private static int 	remoteNotifsNumber = 0;
	/**
	 * The same id is passed to every notify call here, so a new notification replaces the one
	 * already shown.
	 */
	public static final int int_notification_number = 2375234;
	public static PDPushMessageReceivingService mSelf = null;

	private PDMainActivity mActivity;
	
    /**
     * Resolves a resource id by name and type ("layout", "id", "string", "drawable"...) in the
     * app's own package; returns 0 when no such resource exists.
     */
    public static int getR(Context mContext,String type ,String mString) {
        return mContext.getResources().getIdentifier(mString, type,mContext.getPackageName());
    }
    
    /**
     * Returns null instead of throwing when the named string is missing, because getR yields 0 for
     * it.
     */
    public static String getRString(Context mContext, String mString) {
    	String retVal = null;

    	int id = getR(mContext,"string",mString);
    	if (id != 0) 
    	{
    		retVal =  mContext.getString(id);
    	}
    	return retVal;
    }
    

    /**
     * Starts the activity whose class name is stored in the push_game_class_name string resource,
     * with the bundle as its extras.
     */
    public  static void sendToApp(Bundle bundle,Context mContext) 
    {
		Intent i = new Intent();
		
		// If the class name is missing or cannot be loaded, the exception is swallowed and the
		// intent goes out with no component set.
		try {
			i.setClass(mContext,Class.forName(getRString(mContext, "push_game_class_name")));
		} catch (Exception e) { 
		}
		
		i.putExtras(bundle);
		// SINGLE_TOP reuses an instance already on top instead of stacking a new one; NEW_TASK is
		// required when starting an activity from a non-activity context.
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK );

		mContext.startActivity(i);
    }

    // The raw file holds a square image as 4 bytes per pixel (R, G, B, A)
    private static Bitmap getBitmapFromRaw(Context mCtx, String  auxPictureName)
	{
		// Images are read from the app's private files directory as <name>.raw.
		String filenamePath = mCtx.getFilesDir()+ "/" + auxPictureName +".raw";
		File file = new File( filenamePath );
		// File.length() is 0 for a missing file, so a missing image returns null.
		int fileSize = (int) file.length();
		if( fileSize != 0 )
		{
			// Side length comes from the byte count. For example, a 16384-byte file holds 16384/4
			// = 4096 pixels, and the square root gives a 64x64 bitmap. Bytes beyond the square are
			// not read by the loops.
			int pictureSize = (int) Math.sqrt((fileSize / 4));

			byte[] buffer = new byte[fileSize];
			try
			{
				BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
				buf.read(buffer, 0, buffer.length);
				buf.close();

			}catch(FileNotFoundException e){
				e.printStackTrace();
			}catch(IOException e){
				e.printStackTrace();
			}
			Bitmap mImage = Bitmap.createBitmap( pictureSize, pictureSize, Bitmap.Config.ARGB_8888 );

			// i advances 4 bytes per pixel, in row-major order through the whole buffer.
			for ( int row = 0, i = 0; row < pictureSize; row++ )
			{
				for ( int col = 0; col < pictureSize; col++ )
				{
					// Color.argb takes alpha first, so the stored R,G,B,A bytes are reordered
					// here; & 0xFF turns the signed Java bytes into 0..255.
					mImage.setPixel( col, row, Color.argb((buffer[ i + 3 ]&0xFF), ( buffer[ i +0 ]&0xFF), (buffer[ i + 1 ]&0xFF), ( buffer[ i + 2 ]&0xFF) ) );
					i+=4;
				}
			}

			return mImage;
		}
		return null;
	}
	/**
	 * Shows an optional title, the body and an optional image in a custom RemoteViews layout. The
	 * image is taken from auxNotificationBitmap if given. Otherwise it is downloaded from
	 * auxMediaUrl, which defers the whole post to a background task and returns at once. Failing
	 * both, it is read from the raw file named by auxGameImage.
	 */
	protected static void postNotificationClans(Intent auxIntentAction,Context auxContext,String auxText,int auxJobId,String  auxSource,String auxTarget,int auxGiftContext,String  auxTitle,String auxBody,String auxGameImage,String auxMediaUrl,Bitmap auxNotificationBitmap)
	{
		PDPushMessageReceivingService.notificationInfo mNotificationInfo;
		if(PDPushMessageReceivingService.usePush == true)
		{
			RemoteViews contentView;
			Bitmap mImageClan = null;

			if(auxNotificationBitmap == null) {
				if (auxMediaUrl != null) {
					// A relative media path gets the first CDN server prefixed; any value starting
					// with "http", https included, is used as it is.
					if (auxMediaUrl.indexOf("http") != 0)
						auxMediaUrl = PDPush.getCDNServer(0)+ auxMediaUrl;

					// Load the image in the background; the task posts the notification again with the bitmap
					PDPushMessageReceivingService.AsyncTaskLoadImage mLoadImage;
					// Every argument is copied into a notificationInfo so the background task can
					// repeat the same call.
					mNotificationInfo = new PDPushMessageReceivingService.notificationInfo();
					mNotificationInfo.intentAction = auxIntentAction;
					mNotificationInfo.context = auxContext;
					mNotificationInfo.message = auxText;
					mNotificationInfo.jobId = auxJobId;
					mNotificationInfo.source = auxSource;
					mNotificationInfo.target = auxTarget;
					mNotificationInfo.giftContext = auxGiftContext;
					mNotificationInfo.title = auxTitle;
					mNotificationInfo.body = auxBody;
					mNotificationInfo.gameImage = auxGameImage;
					mNotificationInfo.mediaUrl = auxMediaUrl;


					mLoadImage = new PDPushMessageReceivingService.AsyncTaskLoadImage();
					mLoadImage.execute(mNotificationInfo);
					// Nothing is posted on this pass; doInBackground calls this method again once
					// the download finishes.
					return;
				}
				else if(auxGameImage != null)
					mImageClan = PDPushMessageReceivingService.getBitmapFromRaw(auxContext, auxGameImage);
			}
			else
			{
				mImageClan = auxNotificationBitmap;
			}

			// With no title, the notitle layout is used and no title view is filled.
			if( auxTitle == null)
			{

				contentView = new RemoteViews(auxContext.getPackageName(),
						PDPushMessageReceivingService.getR(auxContext,"layout", "notification_style_clans_notitle"));
			}
			else
			{
				contentView = new RemoteViews(auxContext.getPackageName(),
						PDPushMessageReceivingService.getR(auxContext,"layout", "notification_style_clans"));
				contentView.setTextViewText(PDPushMessageReceivingService.getR(auxContext,"id", "title"),auxTitle);
			}

			contentView.setTextViewText( PDPushMessageReceivingService.getR(auxContext,"id", "text"), auxBody);
			if( mImageClan != null) {
				contentView.setImageViewBitmap(PDPushMessageReceivingService.getR(auxContext,"id", "imageClan"), mImageClan);
			}

            // These extras are read by the activity the notification opens; they are written onto
            // the caller's Intent object itself.
            auxIntentAction.putExtra("NotificationJobId", auxJobId);
            auxIntentAction.putExtra("NotificationSource", auxSource);
            auxIntentAction.putExtra("NotificationTarget", auxTarget);
            auxIntentAction.putExtra("NotificationGiftContext", auxGiftContext);


			NotificationManager nm = (NotificationManager) auxContext.getSystemService(Context.NOTIFICATION_SERVICE);
			// Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent and overwrites its
			// extras with these, matching the single notification id.
			PendingIntent mPendingIntent = PendingIntent.getActivity(auxContext, 0,
					auxIntentAction, PendingIntent.FLAG_UPDATE_CURRENT);

            Bitmap bm = BitmapFactory.decodeResource(auxContext.getResources(), PDPushMessageReceivingService.getR(auxContext,"bitmap", "icon"));
			long when = System.currentTimeMillis();

			// Notifications whose target is "areaClan" go to the separate clans channel; every
			// other target uses the default channel.
			String mChannelId = "GolfClashChannel";
			if(auxTarget!= null && auxTarget.equals("areaClan"))
			{
				mChannelId = "GolfClashChannelClans";
			}
			// DecoratedCustomViewStyle wraps the custom view in the system header, and the same
			// RemoteViews serves as both the normal and the heads-up content.
			nm.notify(PDPushMessageReceivingService.int_notification_number,
					new NotificationCompat.Builder( auxContext,mChannelId)
							.setStyle(new NotificationCompat.DecoratedCustomViewStyle())
							.setSmallIcon(PDPushMessageReceivingService.getR(auxContext,"drawable", "notif_icon"))
							.setContentTitle(PDPushMessageReceivingService.getRString(auxContext, "push_notification_title"))
							.setContentIntent(mPendingIntent)
							.setAutoCancel(true)
							.setChannelId(mChannelId)
							.setWhen(when)
							.setShowWhen(true)
							.setCustomHeadsUpContentView(contentView)
							.setCustomContentView(contentView)
							.build());
		}
	}

    /**
     * A title, a raw game image name or a media URL each select the custom clans notification;
     * with none of them, a plain text notification is posted.
     */
    protected static void postNotification(Intent auxIntentAction,Context auxContext,String auxText,int auxJobId,String  auxSource,String auxTarget,int auxGiftContext,String  auxTitle,String auxBody,String auxGameImage,String auxMediaUrl)
    {
		if( auxTitle != null || auxGameImage != null || auxMediaUrl != null )
		{
			postNotificationClans(auxIntentAction,auxContext,auxText,auxJobId,auxSource,auxTarget,auxGiftContext,auxTitle,auxBody,auxGameImage,auxMediaUrl,null);
		}
		else
		{
			postNotificationBasic(auxIntentAction,auxContext,auxText,auxJobId,auxSource,auxTarget,auxGiftContext,auxTitle,auxBody,auxGameImage,auxMediaUrl);
		}
    }

    /**
     * Posts a standard notification with the app icon as its large icon, on the channel given by
     * PDPush.getChannelId().
     */
    private static void postNotificationBasic(Intent auxIntentAction,Context auxContext,String auxText,int auxJobId,String  auxSource,String auxTarget,int auxGiftContext,String  auxTitle,String auxBody,String auxGameImage,String auxMediaUrl)
    {
        auxIntentAction.putExtra("NotificationJobId", auxJobId);
        auxIntentAction.putExtra("NotificationSource", auxSource);
        auxIntentAction.putExtra("NotificationTarget", auxTarget);
        auxIntentAction.putExtra("NotificationGiftContext", auxGiftContext);

        NotificationManager nm = (NotificationManager) auxContext.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent mPendingIntent = PendingIntent.getActivity(auxContext, 0, auxIntentAction, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap bm = BitmapFactory.decodeResource(auxContext.getResources(), PDPushMessageReceivingService.getR(auxContext,"mipmap", "icon"));

		NotificationCompat.Builder  builder = new NotificationCompat.Builder(auxContext,PDPush.getChannelId())
                .setSmallIcon(PDPushMessageReceivingService.getR(auxContext,"drawable", "notif_icon"))
                .setLargeIcon(bm);

        // postNotification only comes here when auxTitle is null, so that route always shows the
        // push_notification_title string with auxText.
        String title = PDPushMessageReceivingService.getRString(auxContext, "push_notification_title");
        String text = auxText;
        if(auxTitle != null)
		{
			text = auxBody;
			title = auxTitle;
		}

		builder.setContentTitle(title)
                .setContentText(text)
                .setContentIntent(mPendingIntent)
                .setAutoCancel(true)
                .setChannelId(PDPush.getChannelId());

        nm.notify(PDPushMessageReceivingService.int_notification_number, builder.build());
    	
    }
    
    /**
     * Adds one remote notification's details at the tail of the queue, allocating all five arrays
     * together on first use; when 10 entries are already held the call does nothing.
     */
    public static void AddRemoteNotif( int JobId , String Source , String Target , int GiftContextId , PDPush.PUSHNOTIFICATIONACTION Action )
    {
    	if(remoteNotifsJobIds == null)
    	{
    		remoteNotifsJobIds = new int[REMOTE_NOTIFS_MAX];
    	    remoteNotifsAction = new PDPush.PUSHNOTIFICATIONACTION[REMOTE_NOTIFS_MAX];
        	remoteNotifsSource = new String[REMOTE_NOTIFS_MAX];
        	remoteNotifsTarget = new String[REMOTE_NOTIFS_MAX];
    		remoteNotifsGiftContext = new int[REMOTE_NOTIFS_MAX];
    	}

    	if(remoteNotifsNumber < REMOTE_NOTIFS_MAX)
    	{
        	remoteNotifsJobIds[remoteNotifsNumber] = JobId;
        	remoteNotifsAction[remoteNotifsNumber] = Action;
        	remoteNotifsSource[remoteNotifsNumber] = Source;
        	remoteNotifsTarget[remoteNotifsNumber] = Target;
    		remoteNotifsGiftContext[remoteNotifsNumber] = GiftContextId;
        	remoteNotifsNumber++;
    	}
    }
    
    /**
     * Job id of the newest queued entry, or 0 when the queue is empty or not yet allocated; the
     * entry stays queued.
     */
    public static int GetRemoteNotifJobId()
    {
    	int ret = 0;
    	if(remoteNotifsJobIds != null && remoteNotifsNumber != 0)
    	{
    		ret = remoteNotifsJobIds[remoteNotifsNumber-1];
    	}
    	return ret;
    }
    

    /**
     * Returns the action's ordinal as a plain int, or UNDEFINED's ordinal when the queue is empty.
     */
    public static int GetRemoteNotifAction()
    {
    	int ret = PDPush.PUSHNOTIFICATIONACTION.PUSHNOTIFICATIONACTION_UNDEFINED.ordinal();
    	if(remoteNotifsJobIds != null && remoteNotifsNumber != 0)
    	{
    		ret = remoteNotifsAction[remoteNotifsNumber-1].ordinal();
    	}
    	return ret;
    }


    
    /**
     * Gift context of the newest entry, or 0 when the queue is empty.
     */
    public static int GetRemoteNotifGiftContext()
    {
    	int ret = 0;
    	if(remoteNotifsJobIds != null && remoteNotifsNumber != 0)
    	{
    		ret = remoteNotifsGiftContext[remoteNotifsNumber-1];
    	}
    	return ret;
    }
    
    /**
     * Target of the newest entry, or null when the queue is empty.
     */
    public static String GetRemoteNotifTarget()
    {
    	String ret = null;
    	if(remoteNotifsJobIds != null && remoteNotifsNumber != 0)
    	{
    		ret = remoteNotifsTarget[remoteNotifsNumber-1];
    	}
    	return ret;
    }
    
    // Returns the source of the latest notification and removes it from the queue
    public static String GetRemoteNotifSource()
    {
    	String ret = null;
    	if(remoteNotifsJobIds != null && remoteNotifsNumber != 0)
    	{
    		// The count is decremented first, so the read lands on the newest entry. For example,
    		// with 3 entries the count drops to 2 and index 2 is returned; the other getters then
    		// read index 1.
    		remoteNotifsNumber--;
    		ret = remoteNotifsSource[remoteNotifsNumber];
    	}
    	return ret;
    }

	/**
	 * Downloads the media image off the main thread, then posts the notification directly from
	 * doInBackground; onPostExecute does nothing.
	 */
	public static class AsyncTaskLoadImage  extends AsyncTask<PDPushMessageReceivingService.notificationInfo, String, Bitmap> {
		private final static  String TAG = "AsyncTaskLoadImage";
		@Override
		protected Bitmap doInBackground(PDPushMessageReceivingService.notificationInfo... args) {
			Bitmap bitmap = null;
			try {
				URL url = new URL(args[0].mediaUrl);
				// The URL content is cast to an InputStream, which try-with-resources closes.
				try (InputStream in = (InputStream) url.getContent()) {
					bitmap = BitmapFactory.decodeStream(in);
				}

			} catch (IOException e) {
				// Clearing mediaUrl makes the repeat call skip the download branch and fall back
				// to the raw game image, so a bad URL cannot cause an endless loop.
				args[0].mediaUrl = null;
			}
			// decodeStream gives null for data it cannot decode, and that case is handled like an
			// I/O failure.
			if (bitmap == null)
				args[0].mediaUrl = null;
			PDPushMessageReceivingService.postNotificationClans(args[0].intentAction,args[0].context,args[0].message,args[0].jobId,args[0].source,args[0].target,args[0].giftContext,args[0].title,args[0].body,args[0].gameImage,args[0].mediaUrl,bitmap);
			return bitmap;
		}
		protected void onPostExecute(Bitmap bitmap) {
		}
	}

	/**
	 * Carries postNotificationClans' arguments into the background task; its fields are
	 * package-private and set one at a time.
	 */
	public static class notificationInfo
	{
		String  			mediaUrl;
		int 				jobId;
		String  			source;
		String  			target;
		int 				giftContext;
		Intent 				intentAction;
		Context 			context;
		String 				message;
		String 				gameImage;
		String  			title;
		String  			body;
	};
}
