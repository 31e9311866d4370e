/*
 * Shows a property search form and turns what is on it into a launch of PropList. onViewCreated
 * looks up two spinners, a building text field and four seek bars, fills the spinners from string
 * arrays, and gives each seek bar a listener that maps its progress to a range label. reset() puts
 * every control back to position or progress 0, and search() packs the positions, the text and the
 * four progress values into intent extras. The inflated view is cached and the fragment instance
 * is retained, so the same controls come back after the activity is recreated; reset() and
 * search() need onViewCreated to have assigned the fields first.
 */
package hk.obvotix.c21deluxe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class PropSearcher extends Fragment {

	/**
	 * Inflated once and kept; with the retained instance, later onCreateView calls hand back this
	 * same tree, so entered values stay.
	 */
	View rootView;
	Spinner spinnerDistrict, spinnerSaleType;
	EditText editTextBuilding;
	SeekBar seekBarArea, seekBarSaleable, seekBarPrice, seekBarRent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this fragment object alive across activity recreation, which is what lets the
		// rootView field outlive the old activity.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		if (rootView != null)
		    return rootView;
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.propsearcher, container, false);
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	    super.onViewCreated(view, savedInstanceState);
	    
	    // Stops the soft keyboard from opening on its own when the form appears, even though a
	    // text field is on screen.
	    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	    // The lookups go through rootView, which is the same view onCreateView returned and the
	    // framework passes in as view.
	    spinnerDistrict = rootView.findViewById(R.id.spinnerDistrict);
	    spinnerSaleType = rootView.findViewById(R.id.spinnerLstype);
	    editTextBuilding = rootView.findViewById(R.id.editTextBuilding);
	    seekBarArea = rootView.findViewById(R.id.seekBarArea);
	    seekBarSaleable = rootView.findViewById(R.id.seekBarSaleable);
	    seekBarPrice = rootView.findViewById(R.id.seekBarPrice);
	    seekBarRent = rootView.findViewById(R.id.seekBarRent);
	    
	    // The spinner offers the array's strings, but search() sends only the selected position,
	    // so the order of this array fixes what each district number means.
	    String[] districtValues = getResources().getStringArray(R.array.prop_district_list);
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item,districtValues);
	    adapter.setDropDownViewResource(R.layout.drop_down_item);
	    spinnerDistrict.setAdapter(adapter);
	    
	    // Same scheme for the sale-type spinner: its position index goes out under the "lstype"
	    // key.
	    String[] salestypeValues = getResources().getStringArray(R.array.prop_lstype_list);
	    ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item,salestypeValues);
	    adapter2.setDropDownViewResource(R.layout.drop_down_item);
	    spinnerSaleType.setAdapter(adapter2);

	    final TextView textViewAreaValue = rootView.findViewById(R.id.textViewAreaValue);
		// Progress 0 to 6 each picks a label and any other value shows empty text; for example,
		// dragging to 3 shows the third range label, 600呎至800呎.
		seekBarArea.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		            @Override
		            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		            	String value;
		            	switch (progress)
						{
			            case 0:
			                value = "任何面積";
			                break;
			            case 1:
			                value = "500呎或以下";
			                break;
			            case 2:
			            	value = "500呎至600呎";
			                break;
			            case 3:
			                value = "600呎至800呎";
			                break;
			            case 4:
			                value = "800呎至1000呎";
			                break;
			            case 5:
			                value = "1000呎至1500呎";
			                break;
			            case 6:
			            	value = "1500呎或以上";
			            	break;
		                default:
		                	value = "";
						}
		            	
		            	// The callback runs on every progress change, including setProgress calls
		            	// from reset(), because fromUser is never checked; so the label follows
		            	// the bar either way.
		            	textViewAreaValue.setText(value);
		            	
		            }

		            @Override
		            public void onStartTrackingTouch(SeekBar seekBar) {
		            }

		            @Override
		            public void onStopTrackingTouch(SeekBar seekBar) {
		            }
		        });
		
		// Uses the same seven-step scale and labels as the area bar, and sends its own progress
		// under "saleable".
		final TextView textViewSaleableValue = rootView.findViewById(R.id.textViewSaleableValue);
		seekBarSaleable.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		            @Override
		            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		            	String value;
		            	switch (progress)
						{
			            case 0:
			            	value = "任何面積";
			                break;
			            case 1:
			            	value = "500呎或以下";
			                break;
			            case 2:
			            	value = "500呎至600呎";
			                break;
			            case 3:
			            	value = "600呎至800呎";
			                break;
			            case 4:
			            	value = "800呎至1000呎";
			                break;
			            case 5:
			            	value = "1000呎至1500呎";
			                break;
			            case 6:
			            	value = "1500呎或以上";
			            	break;
		                default:
		                	value = "";
						}
		            	
		            	textViewSaleableValue.setText(value);
		            	}

		            @Override
		            public void onStartTrackingTouch(SeekBar seekBar) {
		            }

		            @Override
		            public void onStopTrackingTouch(SeekBar seekBar) {
		            	
		            }
		        });
		
		// Price steps map to a label in the same 0 to 6 pattern; search() sends the step number,
		// not the amount.
		final TextView textViewPriceValue = rootView.findViewById(R.id.textViewPriceValue);
		seekBarPrice.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		            @Override
		            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		            	String value;
		            	switch (progress)
						{
			            case 0:
			            	value = "任何售價";
			                break;
			            case 1:
			            	value = "500萬或以下";
			                break;
			            case 2:
			            	value = "500萬至600萬";
			                break;
			            case 3:
			            	value = "600萬至800萬";
			                break;
			            case 4:
			            	value = "800萬至1000萬";
			                break;
			            case 5:
			            	value = "1000萬至1500萬";
			                break;
			            case 6:
			            	value = "1500萬或以上";
			            	break;
		                default:
		                	value = "";
						}
		            	
		            	textViewPriceValue.setText(value);
		            	
		            }

		            @Override
		            public void onStartTrackingTouch(SeekBar seekBar) {
		            }

		            @Override
		            public void onStopTrackingTouch(SeekBar seekBar) {
		            }
		        });
		
		// Rent is the fourth bar on the 0 to 6 pattern, with its own labels and the "rent" key.
		final TextView textViewRentValue = rootView.findViewById(R.id.textViewRentValue);
		seekBarRent.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		            @Override
		            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		            	String value;
		            	switch (progress)
						{
			            case 0:
			            	value = "任何租金";
			                break;
			            case 1:
			            	value = "5000元或以下";
			                break;
			            case 2:
			            	value = "5000元至10000元";
			                break;
			            case 3:
			            	value = "10000元至20000元";
			                break;
			            case 4:
			            	value = "20000元至30000元";
			                break;
			            case 5:
			            	value = "30000元至50000元";
			                break;
			            case 6:
			            	value = "50000元或以上";
			            	break;
		                default:
		                	value = "";
						}
		            	
		            	textViewRentValue.setText(value);
		            	
		            }

		            @Override
		            public void onStartTrackingTouch(SeekBar seekBar) {
		            }

		            @Override
		            public void onStopTrackingTouch(SeekBar seekBar) {
		            }
		        });

		Button buttonReset = rootView.findViewById(R.id.buttonReset);
		Button buttonSearch = rootView.findViewById(R.id.buttonSearch);

		buttonReset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reset();
			}
		});
		
		buttonSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search();
			}
		});
	}
	
	@Override
	public void onAttach (Context context) {
		super.onAttach(context);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		  super.onActivityCreated(savedInstanceState);

	}
	
	/**
	 * Position 0 and progress 0 are the "any" entries, so this clears every filter. Each bar whose
	 * progress actually changes also gets its label reset through its listener.
	 */
	public void reset() {
		spinnerDistrict.setSelection(0);
		spinnerSaleType.setSelection(0);
		editTextBuilding.setText("");
		seekBarArea.setProgress(0);
		seekBarSaleable.setProgress(0);
		seekBarPrice.setProgress(0);
		seekBarRent.setProgress(0);
	}
	
	/**
	 * Builds one extras Bundle from the current controls; for example, district position 2, an
	 * empty building field and price step 3 give district=2, building="", price=3.
	 */
	public void search() {

        Intent intent = new Intent(getActivity(), PropList.class);
        Bundle bundle = new Bundle();
        // Positions and progress values are sent as ints, so changing the order of a string array
        // or a switch changes what the receiving screen is told.
        bundle.putInt("district", spinnerDistrict.getSelectedItemPosition());
        bundle.putInt("lstype", spinnerSaleType.getSelectedItemPosition());
        bundle.putString("building", editTextBuilding.getText().toString());
        bundle.putInt("area", seekBarArea.getProgress());
        bundle.putInt("saleable", seekBarSaleable.getProgress());
        bundle.putInt("price", seekBarPrice.getProgress());
        bundle.putInt("rent", seekBarRent.getProgress());
        intent.putExtras(bundle);
		startActivity(intent);

	}

}
