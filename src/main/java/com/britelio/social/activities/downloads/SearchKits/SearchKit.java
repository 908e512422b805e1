/*
 * Wires a search field and a search button inside a given layout so that the keyboard's search
 * action and a button tap run the same search. A search first needs network access and shows an
 * error dialog without it. It then ignores an empty query, and otherwise opens the download-pack
 * search screen with the query as the "_query_" extra.
 */
package com.britelio.social.activities.downloads.SearchKits;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britelio.R;
import com.britelio.SEM;
import com.britelio.social.SocialUtils;
import com.britelio.social.activities.downloads.SearchDownloadPacksActivityNew;

public class SearchKit  {

	EditText editTextSearch;
	ImageButton imageButtonSearch;
	Context mContext;
	/**
	 * The layout must be a RelativeLayout holding views with the ids editTextSearch and
	 * buttonSearch; any other ViewGroup type fails the cast.
	 */
	public SearchKit( final Context context, final ViewGroup layout )
	{
		RelativeLayout rl = (RelativeLayout) layout;
		editTextSearch = (EditText) rl.findViewById(R.id.editTextSearch);
		editTextSearch.setTypeface(SEM.appFont);
		imageButtonSearch =(ImageButton) rl.findViewById(R.id.buttonSearch);
		editTextSearch.setOnEditorActionListener(new EditText.OnEditorActionListener() {        
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
	            boolean consumed = false;
	            // Only the search IME action is consumed; every other action returns false so the
	            // field's default handling still runs.
	            if(actionId == EditorInfo.IME_ACTION_SEARCH ) {
	            	performSearch();
	            	
	            	consumed = true;
	            }    
	            return consumed;
	        }
		});
		
		
		imageButtonSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				performSearch();
				
			}
		});
		
		this.mContext = context;
	}
	
	protected void performSearch()
	{
		
		if(!SocialUtils.checkIfHasNework(mContext))
		{
			SocialUtils.createAlertDialogNetworkError(mContext).show();
			return;
		}
		
		String query = editTextSearch.getText().toString();
		if(TextUtils.isEmpty(query))
		{
			return;
		}
		
		
		Intent intent = new Intent(this.mContext,SearchDownloadPacksActivityNew.class);
		 // NO_HISTORY keeps the results screen off the back stack once the user leaves it.
		 intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		 intent.putExtra("_query_", editTextSearch.getText().toString());
		 this.mContext.startActivity(intent);
		 

	}
}
