/*
 * Asks a yes/no question about selecting more images and forwards the answer to a
 * HandleSelectMoreImagesInteface. The constructor builds and shows a separate AlertDialog from a
 * Builder, with this instance's click listener on both buttons. The listener reads listner only
 * when a button is clicked, so setDialogClickListener can also be called after construction.
 */
package com.britelio.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

import com.britelio.R;

public class SelectMoreImagesDialog extends AlertDialog {

	
		 /**
		  * Field initializers run after super(context) and before the rest of the constructor, so
		  * this listener is already set when the Builder receives it. Any other value of which
		  * does nothing.
		  */
		 DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		            switch (which){
		            case DialogInterface.BUTTON_POSITIVE:
		                //Yes button clicked
		                listner.affermative();
		                break;

		            case DialogInterface.BUTTON_NEGATIVE:
		                //No button clicked
		                listner.negative();
		                break;
		            }
		        }
		    };
		    
		   public interface HandleSelectMoreImagesInteface{
			    void affermative();
			    void negative();
		    }
		    
		
		public void setDialogClickListener(HandleSelectMoreImagesInteface listner){
			
			this.listner = listner;
			
		}
		
		HandleSelectMoreImagesInteface listner;
		
	    public SelectMoreImagesDialog(Context context) {
	    	
	    	
	        super(context);
	        
	        AlertDialog.Builder build = new AlertDialog.Builder(context);
	        
	        // custom title view
	        final TextView title = new TextView(context);
	        title.setText(R.string.check_images_to_select);
	        title.setPadding(65, 30, 65, 10);
	        title.setGravity(Gravity.LEFT);
	        title.setTextColor(context.getResources().getColor(R.color.black));
	        title.setTextSize(15);
	        build.setCustomTitle(title);
	        
	        build.setPositiveButton(R.string.yes, dialogClickListener)
	        .setNegativeButton(R.string.no, dialogClickListener).show();
 
	        // If the context does not implement the interface, listner must be set through
	        // setDialogClickListener before a button is pressed.
	        if (context instanceof HandleSelectMoreImagesInteface){
	        	listner = (HandleSelectMoreImagesInteface)context;
	        	
	        	
	        }
	    }
	    
}
