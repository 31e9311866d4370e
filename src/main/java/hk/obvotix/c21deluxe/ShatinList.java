/*
 * Downloads an XML feed in the background and shows one grid cell per item, with its building name
 * and thumbnail. doInBackground parses each item's building, ref and thumbnail into three parallel
 * arrays. onPostExecute then, on the main thread, wraps the name and thumbnail arrays in
 * ShatinListAdapter and sets the click handler. A tap sends that position to openMore, which
 * starts PropList with the item's building, plus district 2 when the building is 其他. The arrays
 * are only read after onPostExecute has installed the adapter.
 */
package hk.obvotix.c21deluxe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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

public class ShatinList extends ABActivity {

	/**
	 * Kept so the inner task and adapter can reach this activity as a Context.
	 */
	Activity activity;
	GridView gridView;
	static LayoutInflater inflater;
	ImageDownloader imageDownloader = new ImageDownloader();
	InitTask initTask;
	/**
	 * One slot per feed item, filled by index in doInBackground; they stay null if the task fails
	 * before allocating them.
	 */
	String[] dRef;
	String[] dBuilding;
	String[] dThumbnail;


	/**
	 * Stored in each cell's tag so a recycled cell reuses its two child views without searching
	 * for them again.
	 */
	private static class ViewHolder {
		TextView vpropertyName;
		ImageView vphoto;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.searchlist);
		// Looked up before the task starts; onPostExecute sets the adapter on this field.
		gridView = findViewById(R.id.gridView1);
		imageDownloader.setMode(ImageDownloader.Mode.CORRECT);

		this.activity = this;
		initTask = new InitTask();	
		initTask.execute(this);	


	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * An empty building name does nothing. 其他 adds district 2 to the extras; any other name is
	 * sent alone, for example building=X with no district key.
	 */
	public void openMore(int position) {
		if(dBuilding[position].length() != 0) {
		    if (dBuilding[position].equalsIgnoreCase("其他")) {
                Intent intent = new Intent(this, PropList.class);
                Bundle bundle = new Bundle();
                bundle.putString("building",dBuilding[position]);
                bundle.putInt("district",2);
                intent.putExtras(bundle);
		        startActivity(intent);
            } else {
                Intent intent = new Intent(this, PropList.class);
                Bundle bundle = new Bundle();
                bundle.putString("building",dBuilding[position]);
                intent.putExtras(bundle);
                startActivity(intent);
            }
		}
	}

	protected class InitTask extends AsyncTask<Context, Integer, String> {


		protected String doInBackground(Context... params) {

			ShatinList.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			try {
				// The address is built from the agent directory string resource and passed through
				// Utils.feedUrl; openStream blocks on the network, which is why this runs in
				// doInBackground.
				URL url = new URL(Utils.feedUrl("https://app.property.hk/" + getResources().getString(R.string.app_agent_dir) + "/rss/st_list.php?os=android"));
				Log.d("test",url + "'");
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(new InputSource(url.openStream()));
				// Normalizing merges adjacent text nodes, so getFirstChild below returns an
				// element's whole text rather than a fragment.
				doc.getDocumentElement().normalize();
				NodeList nList = doc.getElementsByTagName("item");
				// All three arrays share the item count, so index i refers to the same item in
				// each. A name or thumbnail stays "" if that item's child is missing or empty.
				int nCount = nList.getLength();
				dRef = new String[nCount];
				dBuilding = new String[nCount];
				dThumbnail = new String[nCount];
				Arrays.fill(dBuilding, "");
				Arrays.fill(dThumbnail, "");

				for (int i = 0; i < nCount; i++) {
					Node nNode = nList.item(i);
					NodeList children = nNode.getChildNodes();
					for (int j = 0; j < children.getLength(); j++) {
						Node n = children.item(j);
						String name = n.getNodeName();
						// Whitespace text nodes and empty elements have no first child and are
						// skipped, leaving that item's name or thumbnail as "" and its ref as
						// null.
						if (n.getFirstChild() == null) continue;
						if (name.equalsIgnoreCase("building")) {
							dBuilding[i] = n.getFirstChild().getNodeValue().trim();
						} else if (name.equalsIgnoreCase("ref")) {
							dRef[i] = n.getFirstChild().getNodeValue().trim();
						} else if (name.equalsIgnoreCase("thumbnail")) {
							dThumbnail[i] = n.getFirstChild().getNodeValue().trim();
						}
					}
				}

			} catch (Exception e) {
				// Any failure, whether network, parse or I/O, lands here; the arrays may then be
				// null or only partly filled.
				Dialog.connectionFailed(activity);
				System.out.println("XML Pasing Excpetion = " + e);
			}

			return "COMPLETE";            
		}

		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);



		}

		@Override
		protected void onCancelled() {
			super.onCancelled();


		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == "XMLERROR") {
				Dialog.connectionFailed(activity);
			}
			// The adapter keeps references to these arrays, so grid positions line up with the
			// same indexes openMore reads.
			ShatinListAdapter listAdapter = new ShatinListAdapter(activity, dBuilding, dThumbnail);
			gridView.setAdapter(listAdapter);

			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					openMore(position);
				}
			});

		}


	}

	public class ShatinListAdapter extends BaseAdapter {

		private Context context;
		private final String[] propertyName;
		private final String[] photo;

		public ShatinListAdapter(Context context, String[] propertyName, String[] photo) {
			this.context = context;
			this.propertyName = propertyName;
			this.photo = photo;
		}

		private LayoutInflater inflater=null;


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

		/**
		 * Every id is 0; the click handler relies on position, not id.
		 */
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {	

			ViewHolder holder;
			// A fresh cell is inflated only when there is no recycled view; passing parent with
			// attach false lets the grid's layout parameters apply.
			if (convertView == null) {
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.hotlistitem,parent,false);
				holder = new ViewHolder();

				holder.vpropertyName = convertView.findViewById(R.id.building);
				holder.vphoto = convertView.findViewById(R.id.photo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}


			holder.vpropertyName.setText(propertyName[position]);
			Utils.adjustTextSizeToFitPx(holder.vpropertyName,140,propertyName[position]);
			// A non-empty thumbnail is handed to the downloader; otherwise the placeholder is set
			// explicitly, so a recycled cell does not keep the previous item's image.
			if(!photo[position].equals("")) {
				imageDownloader.download(photo[position], holder.vphoto);
			} else {
				holder.vphoto.setImageResource(R.drawable.placeholder);
				holder.vphoto.setVisibility(ImageView.VISIBLE);
			}

			return convertView;
		}
	}



}
