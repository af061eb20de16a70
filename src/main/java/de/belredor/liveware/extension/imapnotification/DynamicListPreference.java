/*
 * A list preference that lets the caller run a callback on each click, before the normal list
 * handling starts.
 */
package de.belredor.liveware.extension.imapnotification;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class DynamicListPreference extends ListPreference {
	
	public interface DynamicListPreferenceOnClickListener {
		public void onClick(DynamicListPreference v);
	}
	
	private DynamicListPreferenceOnClickListener mOnClicListner;
	

	public DynamicListPreference(Context context, AttributeSet attrs) {
	        super(context, attrs);
	
	}
	
	@Override
	protected void onClick(){
		
		if (this.mOnClicListner !=null){
			this.mOnClicListner.onClick(this);
		}
		// This runs after the listener, so any entries the listener sets are already in place when
		// the list opens.
		super.onClick();
	}
	
	public void setOnClickListner(DynamicListPreferenceOnClickListener l){
		this.mOnClicListner = l;
	} 



}
