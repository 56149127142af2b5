/*
 * Supplies the rows of a device-picker spinner, holding device items in ArrayAdapter storage
 * behind one lock. Devices come in through AddDevice, which drops those whose model name is not on
 * the accepted list once that list has entries, and replaces an equal entry in place so its
 * position is kept. Positions can be found by item equality or by device id. Each drop-down row is
 * filled through a reused ItemHolderSpinnerDevice, with border images chosen by the row's place in
 * the list.
 */
package com.example.mymedia.ui.listviewspinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.mymedia.R;
import com.example.mymedia.datatype.DeviceItemBase;

import java.util.ArrayList;
import java.util.List;

public class SpinnerAdapterDevice extends ArrayAdapter<DeviceItemBase>
{
	protected LayoutInflater m_Inflater;
    /**
     * Model names that AddDevice accepts; while empty, every model name passes. Matching is exact
     * and case-sensitive.
     */
    private List<String> listAceptableModelName = new ArrayList<String>();
    
    /**
     * Guards the model-name list and the adapter's items; Java locks are reentrant, so the getItem
     * calls made inside other synchronized methods do not block.
     */
    private Object objLock = new Object();
    
    public SpinnerAdapterDevice(Context context, int rid)
    {
        super(context, rid);

        m_Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    private boolean IsValidModelName(String strModelName)
    {
    	if (listAceptableModelName.size() == 0)
    	{
    		return true;
    	}
    	else
    	{
	    	for (int i=0; i<listAceptableModelName.size(); i++)
	    	{
	    		if (listAceptableModelName.get(i).compareTo(strModelName)==0)
	    			return true;
	    	}
	    	
	    	return false;
    	}
    }
    
    public void AddAceptableModelName(String strModelName)
    {
    	synchronized(objLock)
    	{
	    	// A name already present is skipped, so each name is stored once.
	    	for (int i=0; i<listAceptableModelName.size(); i++)
	    	{
	    		if (listAceptableModelName.get(i).compareTo(strModelName)==0)
	    			return;
	    	}
	    	
	    	listAceptableModelName.add(strModelName);
    	}
    }
    
    public void AddDevice(DeviceItemBase m_DeviceItem)
    {
    	synchronized(objLock)
    	{
	    	String strModelName = m_DeviceItem.GetModelName();
	    	if (IsValidModelName(strModelName))
	    	{
		        int iPosition = GetDevicePos(m_DeviceItem);
		        if (iPosition >= 0)
		        {
		            // ArrayAdapter removes the first element equal to the argument, so the old
		            // entry goes and the new instance takes its index; for example, an equal
		            // device at index 2 is replaced by the fresh one at index 2 instead of moving
		            // to the end.
		            remove(m_DeviceItem);
		            insert(m_DeviceItem, iPosition);
		        }
		        else
		        {
		            add(m_DeviceItem);
		        }
	    	}
    	}
    }
    
    public void RemoveDevice(DeviceItemBase m_DeviceItem)
    {
    	synchronized(objLock)
    	{
	    	DeviceItemBase m_ThisDeviceItem = null;
	    	
	    	for (int i=0; i<getCount(); i++)
	        {
	    		m_ThisDeviceItem = getItem(i);
	            if (m_ThisDeviceItem.equals(m_DeviceItem))
	            {
	                remove(m_ThisDeviceItem);
	            }
	        }
    	}
    }

    @Override
    public DeviceItemBase getItem(int iIndex)
    {
        // Reads take the same lock as the updates in this class, so they wait for an add or remove
        // made through it to finish.
        synchronized(objLock)
        {
        	return super.getItem(iIndex);
        }
    }
    
    public int GetDevicePos(DeviceItemBase m_DeviceItem)
    {
    	DeviceItemBase m_ThisDeviceItem = null;
    	
    	for (int i=0; i<getCount(); i++)
        {
    		m_ThisDeviceItem = getItem(i);
            if (m_ThisDeviceItem.equals(m_DeviceItem))
            {
                return i;
            }
        }
        
        return -1;
    }
    
    public int GetDevicePosByUdn(String strUdn)
    {
    	synchronized(objLock)
    	{
	    	DeviceItemBase m_ThisDeviceItem = null;
	    	
	    	int i=0;
	    	for (i=0; i<getCount(); i++)
	        {
	    		m_ThisDeviceItem = getItem(i);
	    		
	    		String strThisUdn = m_ThisDeviceItem.GetDeviceId();
	    		
	            // The device id match ignores case, unlike the model-name match.
	            if (strThisUdn.compareToIgnoreCase(strUdn)==0)
	            {
	                return i;
	            }
	        }
	        
	        return -1;
    	}
    }
    
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        return getCustomView(position, convertView, parent);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The closed spinner shows the ArrayAdapter's default view built from the layout passed to
        // the constructor; only drop-down rows use getCustomView.
        return super.getView(position, convertView, parent);
    }
    
    public View getCustomView(int position, View convertView, ViewGroup parent)
    {
        View rowView = null;
        
        if (convertView == null) 
        {
            rowView = m_Inflater.inflate(R.layout.spinner_item, null);
            
            ItemHolderSpinnerDevice viewCache = new ItemHolderSpinnerDevice(rowView);
            rowView.setTag(viewCache);
        }
        else
        {
            rowView = convertView;
        }

        ItemHolderSpinnerDevice CacheHolder = (ItemHolderSpinnerDevice) rowView.getTag();
        
        DeviceItemBase m_DeviceItem = getItem(position);
        
        TextView tvTitle = CacheHolder.getTextView_Title();
        tvTitle.setText(m_DeviceItem.GetDisplayName());
        
        ImageView ivLineTop = CacheHolder.getImageView_LineTop();
        ImageView ivLineBottom = CacheHolder.getImageView_LineBottom();
        
        // With three items, row 0 gets a border on top and a transparent bottom, row 1 a list line
        // on top and a transparent bottom, and row 2 a list line on top and a border at the
        // bottom; a single row gets borders on both edges.
        if (position == 0)
        {
        	ivLineTop.setImageResource(R.drawable.mainarea_border);
        	
            if (position >= this.getCount()-1)
            	ivLineBottom.setImageResource(R.drawable.mainarea_border);
            else
            	ivLineBottom.setImageResource(R.drawable.mainarea_transparent);
        }
        else if (position >= this.getCount()-1)
        {
        	ivLineTop.setImageResource(R.drawable.list_line);
        	ivLineBottom.setImageResource(R.drawable.mainarea_border);
        }
        else
        {
        	ivLineTop.setImageResource(R.drawable.list_line);
        	ivLineBottom.setImageResource(R.drawable.mainarea_transparent);
        }
        
        return rowView;
    }
}
