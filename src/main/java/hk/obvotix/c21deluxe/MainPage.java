/*
 * Shows a grid of featured property listings loaded from a remote XML feed, and opens a listing
 * screen when a cell is tapped. Once the view exists, a background task downloads and parses the
 * feed into four parallel arrays, where index i holds the fields of the i-th item element. On
 * success the task binds an adapter over the district and thumbnail arrays to the grid. Taps reuse
 * those same indexes to pick a target activity. Because the arrays are filled off the UI thread
 * and read on it, the adapter and openItem only see data after the task has finished.
 */
package hk.obvotix.c21deluxe;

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

import androidx.fragment.app.Fragment;

import java.net.URL;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MainPage extends Fragment {
    /**
     * One downloader serves every grid row; its mode is set in onViewCreated before the task that
     * leads to any download is started.
     */
    ImageDownloader imageDownloader = new ImageDownloader();

    View rootView;
    InitTask initTask;

    GridView hotgridview;

    /**
     * Parallel arrays of equal length, one slot per feed item; they stay null until InitTask
     * parses the feed.
     */
    String[] dRef;
    String[] dDistrict;
    String[] dBuilding;
    String[] dThumbnail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeping the instance across activity recreation also keeps the parsed arrays and the
        // cached rootView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view inflated on the first call, so a retained fragment hands back the same
        // view instead of building a new one.
        if (rootView != null)
            return rootView;
        else {
            rootView = inflater.inflate(R.layout.main_page, container, false);
            return rootView;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedinstanceState) {
        super.onViewCreated(view, savedinstanceState);

        hotgridview = rootView.findViewById(R.id.hotGridView);

        imageDownloader.setMode(ImageDownloader.Mode.CORRECT);

        // Every onViewCreated starts a new download, so the grid is rebuilt with fresh data each
        // time the view is attached.
        initTask = new InitTask();
        initTask.execute(getActivity());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Binds grid cells to two parallel arrays: text gives each cell's label and img its thumbnail
     * URL. The count comes from text, so img must be at least as long.
     */
    public class HostListAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater = null;
        private final String[] text;
        private final String[] img;

        private HostListAdapter(Context context, final String[] district, final String[] thumbnail) {
            this.context = context;
            this.text = district;
            this.img = thumbnail;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolderHostlist holder;

            // Inflates a cell and builds its holder only when no recycled view is offered;
            // otherwise it reuses the holder stored in the view's tag.
            if (view == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.hotlistitem, parent, false);
                holder = new ViewHolderHostlist();

                holder.textView = view.findViewById(R.id.building);
                holder.imgView = view.findViewById(R.id.photo);

                view.setTag(holder);
            } else {
                holder = (ViewHolderHostlist) view.getTag();
            }

            holder.textView.setTag(Integer.valueOf(position));
            holder.textView.setText(text[position]);

            // The feed parser fills missing thumbnails with "", so an item without a thumbnail
            // gets the placeholder image instead of a download.
            if (!img[position].equals("")) {
                imageDownloader.download(img[position], holder.imgView);
            } else {
                holder.imgView.setImageResource(R.drawable.placeholder);
                holder.imgView.setVisibility(View.VISIBLE);
            }

            return view;
        }

        @Override
        public int getCount() {
            return text.length;
        }

        @Override
        public Object getItem(int position) {
            return text[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler works from the position instead.
            return 0;
        }
    }

    /**
     * Tapping an item opens one of four fixed district labels, compared ignoring case, in its own
     * list screen. Two of them reach LuxuryList with a "type" extra of PSK or KTS. Any other label
     * opens PropList, with the label under "building" and "district" set to -1.
     */
    public void openItem(int itemNumber) {
        // dRef defaults to "", so an item whose feed entry has no ref text does nothing when
        // tapped.
        if (dRef[itemNumber].length() == 0)
            return;

        if (dDistrict[itemNumber].equalsIgnoreCase("大埔豪宅")) {
            Intent intent = new Intent(getActivity(), LuxuryList.class);
            startActivity(intent);
        } else if (dDistrict[itemNumber].equalsIgnoreCase("沙田豪宅")) {
            Intent intent = new Intent(getActivity(), ShatinList.class);
            startActivity(intent);
        } else if (dDistrict[itemNumber].equalsIgnoreCase("白石角豪宅")) {
            Intent intent = new Intent(getActivity(), LuxuryList.class);
            Bundle bundle_PSK = new Bundle();
            bundle_PSK.putString("type", "PSK");
            intent.putExtras(bundle_PSK);
            startActivity(intent);
        } else if (dDistrict[itemNumber].equalsIgnoreCase("九肚山豪宅")) {
            Intent intent = new Intent(getActivity(), LuxuryList.class);
            Bundle bundle_KTS = new Bundle();
            bundle_KTS.putString("type", "KTS");
            intent.putExtras(bundle_KTS);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), PropList.class);

            Bundle bundle = new Bundle();
            bundle.putString("building", dDistrict[itemNumber]);
            bundle.putInt("district", -1);

            intent.putExtras(bundle);

            startActivity(intent);
        }
    }

    private static class ViewHolderHostlist {
        TextView textView;
        ImageView imgView;
    }

    /**
     * Returns "OK" or "ERROR" from the background thread; onPostExecute branches on that string on
     * the UI thread.
     */
    private class InitTask extends AsyncTask<Context, Integer, String> {

        @Override
        protected String doInBackground(Context... params) {
            try {
                URL url = new URL(Utils.feedUrl("https://app.realty-feed.example/" + getResources().getString(R.string.app_agent_dir) + "/rss/hotlist10.php?os=android"));
                DocumentBuilderFactory dBuilderFactory = DocumentBuilderFactory.newInstance();
                // Do not expand entity references from the remote feed
                dBuilderFactory.setExpandEntityReferences(false);
                DocumentBuilder docBuilder = dBuilderFactory.newDocumentBuilder();
                Document doc = docBuilder.parse(new InputSource(url.openStream()));

                // Normalizing merges adjacent text nodes, so each field's first child holds its
                // whole text instead of a fragment.
                doc.getDocumentElement().normalize();

                NodeList nodeList = doc.getElementsByTagName("item");

                // The arrays are sized to the number of item elements; for example, 10 items give
                // four arrays of length 10, and 0 items give an empty grid.
                int count = nodeList.getLength();
                dRef = new String[count];
                dDistrict = new String[count];
                dBuilding = new String[count];
                dThumbnail = new String[count];
                // Missing fields read as "" rather than null for these three arrays; dBuilding
                // keeps null for items without a building element.
                Arrays.fill(dRef, "");
                Arrays.fill(dDistrict, "");
                Arrays.fill(dThumbnail, "");

                for (int i = 0; i < count; i++) {
                    Node node = nodeList.item(i);
                    NodeList subNodeList = node.getChildNodes();

                    // Child tags are matched by name ignoring case, and unknown tags are ignored.
                    // If a tag repeats within one item, its last value wins.
                    for (int j = 0; j < subNodeList.getLength(); j++) {
                        Node subNode = subNodeList.item(j);
                        String nodeName = subNode.getNodeName();
                        // An empty element such as one with no text has no first child, so it is
                        // skipped and the default is kept.
                        if (subNode.getFirstChild() == null)
                            continue;

                        if (nodeName.equalsIgnoreCase("building"))
                            dBuilding[i] = subNode.getFirstChild().getNodeValue().trim();
                        else if (nodeName.equalsIgnoreCase("ref"))
                            dRef[i] = subNode.getFirstChild().getNodeValue().trim();
                        else if (nodeName.equalsIgnoreCase("district"))
                            dDistrict[i] = subNode.getFirstChild().getNodeValue().trim();
                        else if (nodeName.equalsIgnoreCase("thumbnail"))
                            dThumbnail[i] = subNode.getFirstChild().getNodeValue().trim();
                    }
                }

            } catch (Exception e) {
                // Any failure, whether network, URL or parsing, becomes "ERROR", and the arrays
                // may then be partly filled.
                System.out.println("XML Pasing Excpetion = " + e);
                return "ERROR";
            }

            return "OK";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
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
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            // On failure a connection dialog is shown and the grid keeps no adapter, so there is
            // nothing to tap.
            if (result.equals("ERROR")) {
                Dialog.connectionFailed(getActivity());
                return;
            }

            try {
                GridView gridView = rootView.findViewById(R.id.hotGridView);

                // Cell labels come from dDistrict, the same array openItem matches against, so the
                // text a user taps is the text that decides the route.
                HostListAdapter adapter = new HostListAdapter(getActivity(), dDistrict, dThumbnail);
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The grid position is used directly as the index into the parallel
                        // arrays, matching the adapter's indexing.
                        openItem(position);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
