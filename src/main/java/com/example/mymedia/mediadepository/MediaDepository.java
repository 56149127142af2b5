/*
 * Holds a playlist of media items and decides which item plays next under the repeat and shuffle
 * modes. UpdateMediaList copies the incoming items into a master list and rebuilds a parallel list
 * of ids that sets the play order, sequential or shuffled. GetMediaPos moves a cursor through that
 * id list and maps the chosen id back to an index in the master list. Two cursors are kept, one
 * into the order list and one into the master list. Reads of the master list lock on a private
 * object, but the order list and both cursors are changed outside that lock.
 */
package com.example.mymedia.mediadepository;

import com.example.mymedia.datatype.MediaItem;
import com.example.mymedia.ui.listviewtnbase.TnAdapterMediaBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MediaDepository
{    
    /**
     * These are the requests GetMediaPos accepts: CURRENT stays on the item, NEXT and PREVIOUS
     * step the cursor, and GOTO moves nothing but still reads the id at the order cursor.
     */
    public static final int PLAYSEQ_CURRENT = 0;
    public static final int PLAYSEQ_NEXT = 1;
    public static final int PLAYSEQ_PREVIOUS = 2;
    public static final int PLAYSEQ_GOTO = 3;  
    /**
     * GetMediaPos returns this when automatic playback wraps past either end of the list while
     * repeat is off.
     */
    public static final int MEDIAPOS_END = -1;
    
    public static final int REPEATEMODE_NONE = 0;
    public static final int REPEATEMODE_ALL = 1;
    public static final int REPEATEMODE_ONE = 2;

    public static final int SHUFFLEMODE_OFF = 0;
    public static final int SHUFFLEMODE_ON = 1;    
    
    private int iRepeateMode = REPEATEMODE_NONE;
    private int iShuffleMode = SHUFFLEMODE_OFF;
    
    /**
     * The master list holds clones in the order they were given. GetMediaPos and
     * GetPlayingMediaPos return indices into this list.
     */
    protected List<MediaItem> listMedia = new ArrayList<MediaItem>();
    /**
     * Index in listMedia of the playing item, or -1 while none has been chosen.
     */
    protected int iPlayingMediaPos_Real = -1;
    
    /**
     * Ids of listMedia in play order. UpdatePlayingMediaIdList rebuilds it, and
     * iPlayingMediaPos_Temp is the cursor into it.
     */
    protected List<String> listPlayingMediaId= new ArrayList<String>();
    protected int iPlayingMediaPos_Temp = -1;

    /**
     * Guards listMedia in every method that synchronizes on it.
     */
    private Object objLockMediaList = new Object();
    

    public MediaDepository ()    
    {}
    
    
    //--------------------------------------------------------------------------
    public void UpdateMediaList( List<MediaItem> listMediaItem, int iBeginMediaPos )
    {
		// Each non-null item is cloned, so later changes to the caller's objects do not reach this
		// list. An item whose clone fails is dropped, which shifts later positions relative to the
		// input. iBeginMediaPos becomes the order cursor only when shuffle is off.
		synchronized ( objLockMediaList )
		{
			listMedia.clear();
			MediaItem m_MediaItem;
			MediaItem m_MediaItemCopy;
			for (int i=0; i<listMediaItem.size(); i++ )
			{
				m_MediaItem = listMediaItem.get( i );
				if ( m_MediaItem != null )
				{
					m_MediaItemCopy = null;
					try{
					m_MediaItemCopy = (MediaItem)m_MediaItem.clone();
					}
					catch(CloneNotSupportedException e)
					{
						e.printStackTrace();
					}					
					if ( m_MediaItemCopy != null )
					{
						listMedia.add(m_MediaItemCopy);
					}
				}
			}
			
			// Rebuilding the play order while still holding the lock keeps the ids in step with
			// the new master list. The old real position indexed the old list, so none is
			// playing from this one until a position is asked for.
			UpdatePlayingMediaIdList( iBeginMediaPos );
			iPlayingMediaPos_Real = -1;
		}
    	
    }
    
    /**
     * Refills the adapter with non-container items only. When containers are present, adapter
     * positions therefore differ from listMedia indices.
     */
    public void AddMediaToGallery( TnAdapterMediaBase ListAdapterGallery )    
    {
		synchronized ( objLockMediaList )
		{
			ListAdapterGallery.clear();
			MediaItem m_MediaItem;
			for (int i=0; i<listMedia.size(); i++ )
			{
				m_MediaItem = listMedia.get( i );
				if ( m_MediaItem != null && m_MediaItem.GetIsContainer() == false )
				{					
					ListAdapterGallery.AddItem(m_MediaItem);				
				}
			}	
		}
    }
    
    
    
    //--------------------------------------------------------------------------    
    public int GetMediaNum()
    {
        synchronized ( objLockMediaList )
        {
        	return listMedia.size();
        }    	
    }
    
    /**
     * A position outside the list throws IndexOutOfBoundsException, as List.get does.
     */
    public MediaItem GetMediaItem( int iMediaPos )
    {
        synchronized ( objLockMediaList )
        {
        	return listMedia.get(iMediaPos);
        }
    }    
    
    /**
     * Does a linear search with compareTo and returns the first matching index, or -1 when no item
     * matches.
     */
    public int GetMediaPosById( String strId )
    {
    	int iMediaPos = -1;
    	
        synchronized ( objLockMediaList )
        {        
			MediaItem m_MediaItem;
			
			for (int i=0; i<listMedia.size(); i++ )
			{
				m_MediaItem = listMedia.get( i );				
				
				if ( m_MediaItem != null )
				{
					String strThisMediaId = m_MediaItem.GetId();
					if ( strThisMediaId.compareTo( strId ) == 0 )
					{
						iMediaPos = i;				
						break;
					}
				}			
			}
        }
		return iMediaPos;
    }
    
    public MediaItem GetPlayingMediaItem()
    {
        synchronized ( objLockMediaList )
        {
        	MediaItem m_MediaItem = null;
        	if ( iPlayingMediaPos_Real >= 0 )
        	{
	    		m_MediaItem = listMedia.get(iPlayingMediaPos_Real);
        	}

        	return m_MediaItem;
        }
    }
    
    /**
     * Points both cursors at the given id: the master index by search, and the order cursor by
     * scanning listPlayingMediaId. An unknown id leaves both cursors unchanged, and null clears
     * both to -1.
     */
    public void SetPlayingMediaItem( String strMediaId )
    {
    	if ( strMediaId != null )
    	{
    		int iPos = GetMediaPosById( strMediaId );
    		if ( iPos >= 0 )
    		{
    			iPlayingMediaPos_Real = iPos;
    			
    			String strThisMediaId;
    			for ( int i=0; i<listPlayingMediaId.size(); i++ )
    			{
    				strThisMediaId = listPlayingMediaId.get( i );
    				if ( strThisMediaId.compareTo( strMediaId ) == 0 )    				
    				{
    					iPlayingMediaPos_Temp = i;
    					break;
    				}
    			}
    		}
    	}
    	else
    	{
	    	iPlayingMediaPos_Real = -1;
	    	iPlayingMediaPos_Temp = -1;	    	
    	}

    }
    
    public MediaItem GetMediaItemById( String strId )
    {
        synchronized ( objLockMediaList )
        {
			MediaItem m_Media;
						
			for ( int i=0; i<listMedia.size(); i++ )
			{
				m_Media = listMedia.get(i);
				
				if ( m_Media == null )
				{
					continue;
				}
			
				String strThisId = m_Media.GetId();				
				
				if ( strThisId.compareTo( strId ) == 0 )
				{
					return m_Media;
				}
			}
        }
		return null;
    }
    
    //--------------------------------------------------------------------------    
    public int GetMediaPos( int iPlaySEQ, boolean bIsManual )
    {
    	// Works on the order list first, then maps the id back to a master index. With repeat one,
    	// or with PLAYSEQ_CURRENT, the cursor stays put. Stepping past either end wraps around:
    	// with 3 ids and the cursor at 2, NEXT gives 3, which wraps to 0; with the cursor at 0,
    	// PREVIOUS gives -1, which wraps to 2.
    	int iMediaNum = listPlayingMediaId.size();
		
		//repeat one
		if ( iRepeateMode != REPEATEMODE_ONE && iPlaySEQ != PLAYSEQ_CURRENT )
		{		
	    	//move playing position
			if ( iPlaySEQ==PLAYSEQ_NEXT )		
			{
				iPlayingMediaPos_Temp ++;
			}
			else if ( iPlaySEQ==PLAYSEQ_PREVIOUS )		
			{
				iPlayingMediaPos_Temp --;
			}
	        
			//handle boundary    	
			if ( iPlayingMediaPos_Temp >= iMediaNum || iPlayingMediaPos_Temp < 0 )
			{	    		        	
	    		if ( iPlayingMediaPos_Temp >= iMediaNum )
	        	{
	            	iPlayingMediaPos_Temp = 0;        		
	            	
	        	}
	        	else if ( iPlayingMediaPos_Temp < 0 )	
	        	{
	            	iPlayingMediaPos_Temp = iMediaNum-1;                        	
	        	}
	    		
	    		// With shuffle on, the wrap also reshuffles and resets the cursor to 0. So a
	    		// PREVIOUS that wraps lands on index 0 of the new order, not on the last index.
	    		if ( iShuffleMode == SHUFFLEMODE_ON )
	    		{
	    			UpdatePlayingMediaIdList( 0 );	    			
	    		}	    		
	    		
	    		//isManual == false and repeate is off, reach end of playbacl list
	    		if ( bIsManual == false && iRepeateMode == REPEATEMODE_NONE )
	    		{
	    			return MEDIAPOS_END;
	    		}
			}
		}    	
		
		String strPlayingMediaId = listPlayingMediaId.get( iPlayingMediaPos_Temp );

		// try to find the playing media item in master list
		int iPos = GetMediaPosById( strPlayingMediaId );
		// If the id is no longer in listMedia, the previous master index is returned unchanged.
		if ( iPos >= 0 )
		{
			iPlayingMediaPos_Real = iPos;
		}
		return iPlayingMediaPos_Real;
    }    

    public int GetPlayingMediaPos()
    {
    	return iPlayingMediaPos_Real;
    }
    
    
    
    //--------------------------------------------------------------------------    
    public int GetShuffleMode()
    {
    	return iShuffleMode;
    }
    
    public int GetRepeateMode()
    {
    	return iRepeateMode;
    }    
    
    /**
     * The repeat mode takes effect at once, but the order list is rebuilt only when the shuffle
     * mode actually changes.
     */
    public void ChangePlayMode( int iRepeateMode, int iShuffleMode )
    {    	
    	this.iRepeateMode = iRepeateMode;
    	
    	if ( this.iShuffleMode != iShuffleMode )
    	{
	    	this.iShuffleMode = iShuffleMode;
	    	
	    	if ( this.iShuffleMode == SHUFFLEMODE_OFF )
	    	{
	    		// listMedia holds no nulls, so a master index equals the same item's position in
	    		// the sequential id list. That lets the cursor land on the playing item; turning
	    		// shuffle on instead starts a fresh order at cursor 0 and leaves the master index
	    		// alone.
	    		UpdatePlayingMediaIdList( iPlayingMediaPos_Real );
	    	}
	    	else    	
	    	{
	    		UpdatePlayingMediaIdList( 0 );	    		
	    	}
	    }
    }
    

    //--------------------------------------------------------------------------    
    protected void UpdatePlayingMediaIdList( int iBeginMediaPos )
    {
     	// Rebuilds the order from listMedia. With shuffle off the order follows listMedia and the
     	// cursor starts at iBeginMediaPos. With shuffle on, iBeginMediaPos is ignored and the
     	// cursor starts at 0. Any other mode value leaves the list empty with the cursor at -1.
     	listPlayingMediaId.clear();
     	iPlayingMediaPos_Temp = -1;
        
    	if ( iShuffleMode == SHUFFLEMODE_OFF )
    	{   		
			iPlayingMediaPos_Temp = iBeginMediaPos;
    		
    		MediaItem m_Media;    		
    		for ( int i=0; i<listMedia.size(); i++ )
    		{
    			m_Media = listMedia.get( i );
				if ( m_Media != null )
				{
					listPlayingMediaId.add( m_Media.GetId() );
				}
    		}
    	}
    	else if ( iShuffleMode == SHUFFLEMODE_ON )    
    	{
			iPlayingMediaPos_Temp = 0;
    		
    		List<String> listMediaIdBuffer = new ArrayList<String>();
    		
    		MediaItem m_Media; 
            //copy 
            for ( int i=0; i<listMedia.size(); i++ )
            {
                m_Media = listMedia.get( i );
                if ( m_Media != null )
                {
                	listMediaIdBuffer.add( m_Media.GetId() );
                }
            }
         
            //random
            int iGenPos;
            String strMediaId;
            // Draws one remaining id at random and removes it, so each id appears exactly once.
            // For example, with buffer [a,b,c], a draw of 1 takes b and leaves [a,c].
            while ( listMediaIdBuffer.size() > 0 )
            {
            	iGenPos = GenRandomNumber( 0, listMediaIdBuffer.size()-1 );

            	strMediaId = listMediaIdBuffer.get( iGenPos );
            	
            	listPlayingMediaId.add( strMediaId );
            	
            	//remove from temp list
            	listMediaIdBuffer.remove( iGenPos );
            }
    	}        	
    }
    
    protected int GenRandomNumber( int iBegin, int iEnd )
    {
 		Random random = new Random();
 		// The range is computed in long so that iEnd - iBegin + 1 cannot overflow an int. Because
 		// nextDouble lies in [0,1), the result stays within iBegin..iEnd inclusive. For 0..2,
 		// lRange is 3, and a draw of 0.7 gives 2.
 		long lRange = (long)iEnd - (long)iBegin + 1;
 		long lFraction = (long)(lRange * random.nextDouble());
 		int iRandomNumber =  (int)(lFraction + iBegin);
		return iRandomNumber;
    }

}
