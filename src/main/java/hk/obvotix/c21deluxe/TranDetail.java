/*
 * Shows one transaction's details, identified by the "ref" and "year" intent extras.
 * onChangeLocale sets the layout, reads the extras and starts InitTask. On the background thread,
 * downloadXML fetches an XML feed chosen by locale and fills a 21-slot string array indexed by the
 * kName_ constants. onPostExecute then fills the text views: the locale decides which building and
 * street fields are tried first, and empty values fall back to "--" or to another field. Finally
 * it hides the loading layout and shows either the detail layout or the no-record layout,
 * depending on how many items were read.
 */
package hk.obvotix.c21deluxe;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.net.URL;
import java.text.DecimalFormat;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class TranDetail extends ABActivity {
	/**
	 * Size of dDetail. The kName_ constants below are indices 0 to 20 into it, so adding a field
	 * needs a new index and this count raised by one.
	 */
	final int detailFieldCount = 21;
	final int kName_Ref = 0;
	final int kName_Mem_no = 1;
	final int kName_Input = 2;
	final int kName_Nature = 3;
	final int kName_Usage = 4;
	final int kName_District = 5;
	final int kName_Building = 6;
	final int kName_Cbuilding = 7;
	final int kName_Street = 8;
	final int kName_Cstreet= 9;
	final int kName_Caddress = 10;
	final int kName_Eaddress = 11;
	final int kName_Gross = 12;
	final int kName_Price = 13;
	final int kName_Unitpriceg = 14;
	final int kName_Op = 15;
	final int kName_Le = 16;
	final int kName_Ler = 17;
	final int kName_Facing = 18;
	final int kName_Layout = 19;
	final int kName_Remark = 20;
	
	private Activity activity;
	InitTask initTask;		
	
	private String pRef;
	private String pYear;
	
	/**
	 * Number of item elements in the last successful download. downloadXML resets it to 0 at the
	 * start, so a failed download also leaves 0 and the no-record layout is shown.
	 */
	int lastCount = 0;
	/**
	 * Groups thousands and drops the fraction; for example, 1234.6 formats as 1,235.
	 */
	DecimalFormat areaFormat = new DecimalFormat("#,##0");	
	DecimalFormat amount3dFormat = new DecimalFormat("$#,##0.000");
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * All setup happens here rather than in onCreate: title, layout, the ref and year extras, then
	 * the task. activity, pRef and pYear must be assigned before execute, because downloadXML
	 * reads them on the background thread.
	 */
	@Override
	public void onChangeLocale() {
		super.onChangeLocale();

		setTitle(Language.MyLocalizedString(this, R.string.Transaction_Detail));   
		
		setContentView(R.layout.trandetail);

		Bundle b = getIntent().getExtras();

		if (b != null) {
			 pRef = b.getString("ref");
			 pYear = b.getString("year");
		}
	
		activity = this;	
		initTask = new InitTask();
		initTask.execute(this);
	}
	@Override
	public void onDestroy() {	
		super.onDestroy();
	}	
	
	private String [] dDetail;
	
	protected class InitTask extends AsyncTask<Context, Integer, String> {	
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Context... param) {
			// Returns a marker string that onPostExecute compares using equals.
			if (downloadXML())
				return "COMPLETE";
			else
				return "XMLERROR";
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
			
			if (result.equals("XMLERROR")) {
				Dialog.connectionFailed(activity);
			}
			else {
				// Uses the same locale test as downloadXML, so the fields shown match the feed
				// that was requested. Each header line falls back to a second field when its first
				// choice is empty: building falls back to district, and street to cstreet.
				if (Language.getLocale(activity).equals(Locale.ENGLISH))  {
					if (dDetail[kName_Building].length() != 0) {
						setHeaderTextView(R.id.textHeaderLine1, dDetail[kName_Building], "");
					}
					else {
						setHeaderTextView(R.id.textHeaderLine1, dDetail[kName_District], "");
					}
				
					if (dDetail[kName_Street].length() != 0) {
						setHeaderTextView(R.id.textHeaderLine2, dDetail[kName_Street], "");
					}
					else {
						setHeaderTextView(R.id.textHeaderLine2, dDetail[kName_Cstreet], "");
					}
								
					// In this branch the textCaddress view shows the eaddress field and
					// textEaddress shows caddress, the reverse of the other branch.
					setDetailTextViewMultiLine(R.id.textCaddress, dDetail[kName_Eaddress], "--");
					setDetailTextViewMultiLine(R.id.textEaddress, dDetail[kName_Caddress], "--");
				}
				else {
					// Outside English, cbuilding falls back to district and cstreet falls back to
					// street.
					if (dDetail[kName_Cbuilding].length() != 0) {
						setHeaderTextView(R.id.textHeaderLine1, dDetail[kName_Cbuilding], "");
					}
					else {
						setHeaderTextView(R.id.textHeaderLine1, dDetail[kName_District], "");
					}
				
					if (dDetail[kName_Cstreet].length() != 0) {
						setHeaderTextView(R.id.textHeaderLine2, dDetail[kName_Cstreet], "");
					}
					else {
						setHeaderTextView(R.id.textHeaderLine2, dDetail[kName_Street], "");
					}
					
					setDetailTextViewMultiLine(R.id.textCaddress, dDetail[kName_Caddress], "--");
					setDetailTextViewMultiLine(R.id.textEaddress, dDetail[kName_Eaddress], "--");
				}
				
				setDetailTextView(R.id.textInput, dDetail[kName_Input], "--");
				setDetailTextView(R.id.textNature, dDetail[kName_Nature], "--");
				setDetailTextView(R.id.textDistrict, dDetail[kName_District], "--");
				setDetailTextView(R.id.textUsage, dDetail[kName_Usage], "--");
				
				String gross;
				// Gross and price build their own "--" fallback because they add formatting, so
				// their setter calls pass an empty error text.
				if (dDetail[kName_Gross].length()==0) {
					gross = "--";
				}
				else {
					// A non-empty gross is parsed, formatted with areaFormat and followed by the
					// localized sq_ft string; for example, 1234.6 becomes 1,235 plus the unit.
					Double dnGross = Double.parseDouble(dDetail[kName_Gross]);
					gross = areaFormat.format(dnGross) + " " + 
					Language.MyLocalizedString(activity, R.string.sq_ft);		
				}			
				setDetailTextView(R.id.textGross, gross, "");
							
				String price;
				if (dDetail[kName_Price].length()==0) {
					price = "--";
				}
				else {
					// Double.toString always shows a fraction, so a price of 650 appears as 650.0
					// followed by a space and the fixed suffix.
					Double dnPrice = Double.parseDouble(dDetail[kName_Price]);
						price = dnPrice.toString() + " 萬"; 	
				}
				setDetailTextView(R.id.textPrice, price, "");
				
				setDetailTextView(R.id.textOp, dDetail[kName_Op], "--");
				setDetailTextView(R.id.textLe, dDetail[kName_Le], "--");
				setDetailTextView(R.id.textLer, dDetail[kName_Ler], "--");
				setDetailTextView(R.id.textFacing, dDetail[kName_Facing], "--");
				setDetailTextView(R.id.textLayout, dDetail[kName_Layout], "--");
				setDetailTextViewMultiLine(R.id.textRemark, dDetail[kName_Remark], "--");
			}
			
			// The loading layout is hidden whatever the result. Then either the no-record layout
			// or the detail layout is made visible, chosen by lastCount.
			findViewById(R.id.layoutLoading).setVisibility(View.GONE);
			
			if (lastCount == 0) {
				findViewById(R.id.layoutNoRecord).setVisibility(View.VISIBLE);
			}
			else {
				findViewById(R.id.layoutDetail).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Each of the three setters puts text into the view with the given id, or errorText when text
	 * is empty. Text must not be null.
	 */
	public void setHeaderTextView(int id, String text, String errorText) {
		TextView textview = findViewById(id);
		if (text.length()==0) {
			textview.setText(errorText);
		}
		else {
			textview.setText(text);
		}		
	}
	
	public void setDetailTextViewMultiLine(int id, String text, String errorText) {
		TextView textview = findViewById(id);
		if (text.length()==0) {
			textview.setText(errorText);
		}
		else {
			textview.setText(text);
		}
	}
	
	public void setDetailTextView(int id, String text, String errorText) {
		TextView textview = findViewById(id);
		if (text.length()==0) {
			textview.setText(errorText);
		}
		else {
			textview.setText(text);
		}
	}
	/**
	 * Runs on the background thread. It returns true only when the feed was fetched and parsed; in
	 * that case dDetail holds 21 non-null strings and lastCount holds the item count. Any
	 * exception is printed and gives false, with lastCount left at 0.
	 */
	public boolean downloadXML() {
		boolean success = false;		
		
		lastCount = 0;
		try {
			URL url;
        	String sUrl = "";
            	
        	// The English feed takes device info straight after the ?, while the other feed sends
        	// a lang parameter first and joins device info with &. Both end with the ref and yr
        	// parameters taken from the intent extras.
        	if (Language.getLocale(activity).equals(Locale.ENGLISH)) {
        		sUrl = "https://app.property.hk/agent/rss/tran_detail_en.php?";
        		sUrl += Utils.getDeviceInfoUrl(activity);
        		sUrl += "&ref=" + pRef + "&yr=" + pYear;
        	}
        	else {
        		sUrl = "https://app.property.hk/agent/rss/tran_detail.php?";
            	sUrl += "lang=" + Language.getLang(activity);	
    			sUrl += "&" + Utils.getDeviceInfoUrl(activity);
    			sUrl += "&ref=" + pRef + "&yr=" + pYear;
        	}
        	
        	url = new URL(Utils.feedUrl(sUrl));
        	
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(new InputSource(url.openStream()));
            
            document.getDocumentElement().normalize();
            
            NodeList itemList = document.getElementsByTagName("item");
            int nCount = itemList.getLength();

            dDetail = new String[detailFieldCount]; 
            
            // loop: each item in rss
            for (int i = 0; i < nCount; i++) {
                
                // Fields from every item merge into the one array, so when several items carry the
                // same tag the later value wins. Empty elements are skipped, text is trimmed, and
                // tag names not listed below are ignored.
                NodeList children = itemList.item(i).getChildNodes();
                
                for (int j = 0; j < children.getLength(); j++) {
                    Node node = children.item(j);
                    String nodeName = node.getNodeName();
                    if (node.getFirstChild() == null) continue;
    
                    if (nodeName.equalsIgnoreCase("ref")) {
                    	dDetail[kName_Ref] = node.getFirstChild().getNodeValue().trim();
                    }
                    else if (nodeName.equalsIgnoreCase("mem_no")) {
                    	dDetail[kName_Mem_no] = node.getFirstChild().getNodeValue().trim();
                    }	
                    else if (nodeName.equalsIgnoreCase("input")) {
                    	dDetail[kName_Input] = node.getFirstChild().getNodeValue().trim();
                    }
                    else if (nodeName.equalsIgnoreCase("nature")) {
                    	dDetail[kName_Nature] = node.getFirstChild().getNodeValue().trim();
                    }
                    else if (nodeName.equalsIgnoreCase("usage")) {
                    	dDetail[kName_Usage] = node.getFirstChild().getNodeValue().trim();
                    }
                    else if (nodeName.equalsIgnoreCase("district")) {
                    	dDetail[kName_District] = node.getFirstChild().getNodeValue().trim();
                    }
                    else if (nodeName.equalsIgnoreCase("street")) {
                    	dDetail[kName_Street] = node.getFirstChild().getNodeValue().trim();
                    }
                    else if (nodeName.equalsIgnoreCase("cstreet")) {
                    	dDetail[kName_Cstreet] = node.getFirstChild().getNodeValue().trim();
                    }
                    else if (nodeName.equalsIgnoreCase("building")) {
                    	dDetail[kName_Building] = node.getFirstChild().getNodeValue().trim();
                    }
                    else if (nodeName.equalsIgnoreCase("cbuilding")) {
                    	dDetail[kName_Cbuilding] = node.getFirstChild().getNodeValue().trim();
                    }                    
                    else if (nodeName.equalsIgnoreCase("caddress")) {
                    	dDetail[kName_Caddress] = node.getFirstChild().getNodeValue().trim();
                    }
                    else if (nodeName.equalsIgnoreCase("eaddress")) {
                    	dDetail[kName_Eaddress] = node.getFirstChild().getNodeValue().trim();
                    }
                    else if (nodeName.equalsIgnoreCase("gross")) {
                    	dDetail[kName_Gross] = node.getFirstChild().getNodeValue().trim();
                    }
                    else if (nodeName.equalsIgnoreCase("price")) {
                    	dDetail[kName_Price] = node.getFirstChild().getNodeValue().trim();
                    }
                    else if (nodeName.equalsIgnoreCase("unitpriceg")) {
                    	dDetail[kName_Unitpriceg] = node.getFirstChild().getNodeValue().trim();
                    }        
                    else if (nodeName.equalsIgnoreCase("op")) {
                    	dDetail[kName_Op] = node.getFirstChild().getNodeValue().trim();
                    }
                    else if (nodeName.equalsIgnoreCase("le")) {
                    	dDetail[kName_Le] = node.getFirstChild().getNodeValue().trim();
                    }
                    else if (nodeName.equalsIgnoreCase("ler")) {
                    	dDetail[kName_Ler] = node.getFirstChild().getNodeValue().trim();
                    }
                    else if (nodeName.equalsIgnoreCase("facing")) {
                    	dDetail[kName_Facing] = node.getFirstChild().getNodeValue().trim();
                    }
                    else if (nodeName.equalsIgnoreCase("layout")) {
                    	dDetail[kName_Layout] = node.getFirstChild().getNodeValue().trim();
                    }
                    else if (nodeName.equalsIgnoreCase("remark")) {
                    	dDetail[kName_Remark] = node.getFirstChild().getNodeValue().trim();
                    }
                }
            }
            // Tags that never appeared or were empty become "". The length() checks in onPostExecute
            // and the setters rely on this and never see null.
            for (int i =0; i<detailFieldCount; i++) {
            	if (dDetail[i]==null)dDetail[i]="";
            }

            // Assigned only after every slot has been filled, so an exception during parsing
            // leaves lastCount at 0 and onPostExecute never reveals the detail layout for a
            // partial result.
            lastCount = nCount;
            success = true;
		}
		catch (Exception e) {
        	System.out.println("XML Pasing Excpetion = " + e);	
		}	
        return success;
	}
}
