/*
 * Downloads an XML list of items on a background task and shows them in a grid of building names
 * with thumbnails. InitTask.doInBackground fetches the feed and fills three parallel arrays: ref,
 * building and thumbnail. The optional "type" intent extra is added to the request as a query
 * parameter. After that, onPostExecute on the main thread binds ShatinListAdapter to the grid and
 * sets a click handler. The handler passes the tapped position to openMore, which starts PropList
 * for that building. The arrays are the only state shared between the background thread and the
 * UI.
 */
package hk.obvotix.c21deluxe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URL;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class LuxuryList extends ABActivity {
	
	/**
	 * Set by the background task from the activity, but ShatinListAdapter declares its own
	 * inflater field, which hides this one inside the adapter.
	 */
	static LayoutInflater inflater = null;
	ImageDownloader imageDownloader = new ImageDownloader();
	/**
	 * Stored as the tag of each grid cell, so a recycled cell reuses its two child views instead
	 * of looking them up in the layout again.
	 */
	private static class ViewHolder {
		TextView vpropertyName;
		ImageView vphoto;
	}
	
	Activity activity;
	InitTask initTask;		
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.searchlist);
		
		imageDownloader.setMode(ImageDownloader.Mode.CORRECT);
		activity = this;	
		initTask = new InitTask();
		// The task starts before gridView is looked up. This works because onPostExecute is posted
		// to the main thread and cannot run until onCreate has returned.
		initTask.execute(this);
		
		gridView = findViewById(R.id.gridView1);			
	}
	
	@Override
	public void onDestroy() {	
		super.onDestroy();
	}	
	
	GridView gridView;

	
	/**
	 * Written by doInBackground and read on the main thread from onPostExecute onward. They stay
	 * null if the download fails before they are allocated.
	 */
	String [] dRef;
	String [] dBuilding;
	String [] dThumbnail;

		
	protected class InitTask extends AsyncTask<Context, Integer, String> {	
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Context... param) {
			inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					
			try {		
				
            	// The base address already carries a query string, so the type extra is joined
            	// with &; for example, type=sale adds &type=sale.
            	String sUrl = "https://app.property.hk/" + getResources().getString(R.string.app_agent_dir) + "/rss/tpo_list.php?os=android";            	
            	String type = getIntent().getStringExtra("type");
            	if (type != null) {
            		sUrl += "&type=" + type;
            	}
            	
                URL url = new URL(Utils.feedUrl(sUrl));
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                
                Document document = builder.parse(new InputSource(url.openStream()));
                document.getDocumentElement().normalize();
                
                NodeList itemList = document.getElementsByTagName("item");
                int nCount = itemList.getLength();

                // The three arrays are parallel and all nCount long: index i holds the i-th
                // <item>. A tag missing from an item, or empty, leaves the name and thumbnail "".
                dRef = new String[nCount];
                dBuilding = new String[nCount];
                dThumbnail = new String[nCount];
                Arrays.fill(dBuilding, "");
                Arrays.fill(dThumbnail, "");
                
                // loop: each item in rss
                for (int i = 0; i < nCount; i++) {
                
                    // An empty child element has no first child and is skipped; otherwise its
                    // first child's text is trimmed. A tag repeated within one item keeps the last
                    // value, and dRef entries stay null for items without a ref tag.
                    NodeList children = itemList.item(i).getChildNodes();
                    
                    for (int j = 0; j < children.getLength(); j++) {
                        Node node = children.item(j);
                        String nodeName = node.getNodeName();
                        if (node.getFirstChild() == null) continue;
        
                        if (nodeName.equalsIgnoreCase("building")) {
                        	dBuilding[i] = node.getFirstChild().getNodeValue().trim();
                        }
                        else if (nodeName.equalsIgnoreCase("ref")){
                        	dRef[i] = node.getFirstChild().getNodeValue().trim();
                        }
                        else if (nodeName.equalsIgnoreCase("thumbnail")){
                        	dThumbnail[i] = node.getFirstChild().getNodeValue().trim();
                        }
                    }
                }
	            return "COMPLETE";
	        } catch (Exception e) {
	        	// Any failure, whether network or parsing, ends here. Arrays allocated before the
	        	// failure keep whatever was filled so far.
	        	System.out.println("XML Pasing Excpetion = " + e);	
	        	return "XMLERROR";
	        }
		}

		@Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
		}	
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}	
		
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// On error the dialog is shown but the adapter is still attached, so the grid shows
			// whatever the arrays hold, or no cells if they are null.
			if (result=="XMLERROR") {
				Dialog.connectionFailed(activity);
			}
            // binding gridview to myadapter
            gridView.setAdapter(new ShatinListAdapter(activity, dBuilding, dThumbnail));

            // Gridview onitem click action
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @SuppressWarnings("rawtypes")
				@Override
                public void onItemClick(AdapterView adp, View v, int position, long arg3) {
                	openMore(position);
                }
            });
		}
	}
	
	/**
	 * Receives the tapped grid position. A cell whose building name is empty does nothing;
	 * otherwise PropList starts with that name under the "building" key.
	 */
	public void openMore(int position) {
		if (dBuilding[position].length() ==0) {
			return;
		}
		Intent intent = new Intent(this, PropList.class);
	
		Bundle b = new Bundle();

		b.putString("building", dBuilding[position]); 
		intent.putExtras(b); 
	
		startActivity(intent);
	}
	
    /**
     * The name and photo arrays must be the same length, since getCount uses only the name array's
     * length while getView indexes both.
     */
    public class ShatinListAdapter extends BaseAdapter {
        final String[] propertyName;
        final String[] photo;
        LayoutInflater inflater = null;
    	Context context;

        public ShatinListAdapter(Context context, String[] propertyName, String[] photo) { 
        	this.context = context;
        	this.propertyName = propertyName;
        	this.photo = photo;
        }

        public int getCount() {
            // the list is not filled when the download failed early
            if (propertyName == null) {
                return 0;
            }
            return propertyName.length;
        }

        public Object getItem(int position) {
            return propertyName[position];
        }

        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder viewHolder;
        	if (convertView == null) {

        		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        		convertView = inflater.inflate(R.layout.hotlistitem, null);
        	
        		viewHolder = new ViewHolder();
    		
        		viewHolder.vpropertyName = convertView.findViewById(R.id.building);
        		viewHolder.vphoto = convertView.findViewById(R.id.photo);
        		convertView.setTag(viewHolder);
        	} else {
        		viewHolder = (ViewHolder)convertView.getTag();
        	}	
        	
       		viewHolder.vpropertyName.setText(propertyName[position]);
       		// The cell's text is passed to Utils.adjustTextSizeToFitPx with a 140-pixel width.
       		float maxWidthPixel = 140.0F;
    		Utils.adjustTextSizeToFitPx(viewHolder.vpropertyName, maxWidthPixel, propertyName[position]);
       		
            // An empty thumbnail shows the placeholder drawable; any other value is handed to
            // imageDownloader to load into the cell's image view.
            if (! photo[position].equals(""))  {           
            	imageDownloader.download(photo[position], viewHolder.vphoto);  
            } 
            else {
            	viewHolder.vphoto.setImageResource(R.drawable.placeholder);
            	viewHolder.vphoto.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }	
}
