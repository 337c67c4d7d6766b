/*
 * Shows an about dialog with the installed version name. From it the user either opens a market:
 * search for this package or goes on to a two-row share list. Picking a row sends the share
 * message by an email chooser or by SMS and then finishes the activity. onCreate only opens the
 * about dialog, and the share dialog is kept in fields so its cancel listener can dismiss it and
 * end the activity.
 */
package rennotro.thecell;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

public class ShareActivity extends Activity
{
	/**
	 * Assigned in showShareDialog and holds the list inside the share dialog.
	 */
	ListView lv;
	/**
	 * Assigned before show() is called, so the cancel listener always finds it set.
	 */
	AlertDialog ad;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);
		// Must run before any content is set; this activity never sets a content view and shows
		// only dialogs.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
		showCopyDialog();
    }	
		
    public void showCopyDialog() 
    {
    	PackageManager pm = getPackageManager();
    	// Fallback label kept when the package lookup throws; otherwise the same prefix is joined
    	// with the manifest versionName.
    	String versionName = "版本 1.2";
    	try
    	{
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(),PackageManager.GET_ACTIVITIES);
			versionName = "版本 " + pi.versionName;
		} 
    	catch (NameNotFoundException e1) 
		{
			e1.printStackTrace();
		}
		 		
    	LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  	    // Inflated with no parent because the dialog supplies the container through setView.
  	    ScrollView layout = (ScrollView)layoutInflater.inflate(R.layout.copyright_dialog,null);
  	    ((TextView)layout.findViewById(R.id.version_text)).setText(versionName);
  	    
		new AlertDialog.Builder(this)
		.setIcon(R.drawable.icon)
		.setTitle(R.string.app_name)
		.setView(layout)
		.setPositiveButton(R.string.share_about_share_btn,new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				showShareDialog();
			}
		}
		)
		.setNegativeButton(R.string.share_about_pingfen,new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
			    final Uri uri = Uri.parse("market://search?q=pname:rennotro.thecell");
		        final Intent it = new Intent(Intent.ACTION_VIEW, uri);
		        startActivity(it);
			}
		}
		)
		.show();
    }
    
    public void showShareDialog() 
    {
      LinearLayout layout = (LinearLayout)getLayoutInflater().inflate(R.layout.share_list,null);
      lv = (ListView)layout.findViewById(R.id.list);
      lv.setAdapter(new MArrayAdapter(this)); 
  
      // create() and show() are split so the field is assigned before any dialog callback can read
      // it.
      ad = new AlertDialog.Builder(this)
	  .setView(layout)
	  .setTitle(R.string.share_dialog_title)
	  .setOnCancelListener(
			  new DialogInterface.OnCancelListener(){

				@Override
				public void onCancel(DialogInterface dialog) 
				{
					// Cancelling by back or an outside touch ends the activity, since nothing else
					// is on screen.
					ad.dismiss();
					finish();
				}}	  
	  ).create();
	  ad.show();
    }	
    
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event)
    {
    	// Back finishes the activity and is still passed on to the default handling.
    	if(keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		finish();
    	}
    	return super.onKeyDown(keyCode, event);
    }    
    
    /**
     * Fixed two-row adapter not backed by any array; getItem and getItemId both return the
     * position.
     */
    public class MArrayAdapter extends ArrayAdapter
    {
    	Context ctx;
    	public MArrayAdapter(Context ctx)
    	{
    		super(ctx,R.layout.share_item);
    		this.ctx = ctx;
    	}
    	
		@Override
		public int getCount() 
		{
			// Row 0 is email and row 1 is SMS.
			return 2;
		}

		@Override
		public Object getItem(int position) 
		{
			return position;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// A fresh row is inflated on every call and convertView is not reused.
			View v = ((LayoutInflater)ctx.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.share_item, null);
			if(position == 0)
			{
				((ImageView)v.findViewById(R.id.img)).setImageResource(R.drawable.gmail);
	        	((TextView)v.findViewById(R.id.text)).setText(R.string.share_dialog_gmail);
	        	// The tag tells the click listener which row was tapped, so it does not need the
	        	// position.
	        	v.setTag("gmail");
			}
			else
			{
				((ImageView)v.findViewById(R.id.img)).setImageResource(R.drawable.sms);
	        	((TextView)v.findViewById(R.id.text)).setText(R.string.share_dialog_sms);
	        	v.setTag("sms");
			}
			v.setOnClickListener(new OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					String tag = (String) v.getTag();					
					// Any tag other than "gmail" takes the SMS path.
					if ("gmail".equals(tag)) 
					{
						Intent it = new Intent(Intent.ACTION_SEND); 
						it.putExtra(Intent.EXTRA_TEXT, ctx.getText(R.string.share_msg).toString()); 
						// The message/rfc822 type limits the chooser to apps that can send email.
						it.setType("message/rfc822"); 
                        startActivity(Intent.createChooser(it, "Choose Email Client"));  
                        // Finishing after the launch means returning from the sender does not show
                        // this empty activity.
                        finish();
					}
					else 
					{
						// smsto: with no number, so only the body from sms_body is filled in.
						Uri smsToUri =  Uri.parse("smsto:");
						Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
					    sendIntent.putExtra("sms_body", ctx.getText(R.string.share_msg).toString());
					    sendIntent.setType("vnd.android-dir/mms-sms");
					    startActivity(sendIntent);
					    finish();
					} 
				}
			});
			return v;
		}
    }
}
