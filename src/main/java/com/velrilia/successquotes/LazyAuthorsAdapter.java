package com.velrilia.successquotes;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class LazyAuthorsAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so one inflater is shared by all instances; each constructor reassigns it.
     */
    private static LayoutInflater inflater=null;
	private ImageLoader imgLoader; 
	String siteUrl;
	String auPictureDir;
	Context context;

    public LazyAuthorsAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        context = a;

        imgLoader=new ImageLoader(activity);
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the map; AuthorsActivity reads its own lists on click.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on each call, so nothing carries over from convertView.
        View vi = inflater.inflate(R.layout.author_list_row, null);
        
        
        TextView name = (TextView)vi.findViewById(R.id.name); // author name
        TextView quotesNum = (TextView)vi.findViewById(R.id.quotesNum);
        ImageView picture=(ImageView)vi.findViewById(R.id.picture); // thumb image
        

        // Getting author detail in list
        HashMap<String, String> author = data.get(position);

        // Setting all values in listview
        name.setText(author.get(AuthorsActivity.KEY_NAME).trim());
        quotesNum.setText(author.get(AuthorsActivity.KEY_QUOTES_NUM));

        // parseInt needs a numeric flag; AuthorsActivity stores it through String.valueOf(int).
        if(Integer.parseInt(author.get(AuthorsActivity.KEY_PICTURE_SDCARD)) == 0){
        	AssetManager assetManager = context.getAssets();
        	InputStream istr = null;

        	try {
        		istr = assetManager.open("authors_pics/" + author.get(AuthorsActivity.KEY_PICTURE));
        	} catch (IOException e) {
        		// A failed asset open is only logged, and decoding proceeds with a null stream.
        		e.printStackTrace();
        	}
        	Bitmap bmp = BitmapFactory.decodeStream(istr);
        	picture.setImageBitmap(bmp);
        	try {
        		// The stream is closed only after decoding has read it.
        		if(istr != null) istr.close();
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        }else if(Integer.parseInt(author.get(AuthorsActivity.KEY_PICTURE_SDCARD)) == 1){
        	// picture is loaded from the site's uploads folder
     	   	siteUrl = context.getResources().getString(R.string.siteUrl);
             	    
     	 	auPictureDir = siteUrl + "global/uploads/authors/";
        	// For example, picture "a.jpg" resolves to siteUrl + "global/uploads/authors/a.jpg".
        	imgLoader.DisplayImage(auPictureDir + author.get(AuthorsActivity.KEY_PICTURE), picture);
        }
        
        return vi;
    }
}
