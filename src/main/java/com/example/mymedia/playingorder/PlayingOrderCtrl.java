/*
 * Keeps the play order for a media list: a copy of the items, a list of their ids in list order or
 * shuffled, and the current index into that id list. UpdateMediaList loads the items and rebuilds
 * the order. GetMediaPos steps the index according to the repeat mode and rebuilds the order
 * whenever a step runs off either end. ChangePlayMode only stores the modes, which shape the next
 * rebuild.
 */
package com.example.mymedia.playingorder;

import android.widget.ArrayAdapter;

import com.example.mymedia.datatype.MediaItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PlayingOrderCtrl {
	
	static public final int PLAYSEQ_CURRENT = 0;
	static public final int PLAYSEQ_NEXT    = 1;
	static public final int PLAYSEQ_PREVIOUS = 2;
	
	
	static public final int REPEATEMODE_NONE = 0;
	static public final int REPEATEMODE_ALL  = 1;
	static public final int REPEATEMODE_ONE  = 2;

	static public final int SHUFFLEMODE_OFF = 0;
	static public final int SHUFFLEMODE_ON = 1;
	
	private int            iRepeateMode;
	private int			   iShuffleMode;		
	
	protected List<MediaItem> listMedia;
	/**
	 * Ids in play order; null items are left out, so this can be shorter than listMedia, and
	 * positions index this list, not listMedia.
	 */
	protected List<String>    listPlayingMediaId;
	/**
	 * -1 until an order is built.
	 */
	protected int             iPlayingMediaPos;
	
	public PlayingOrderCtrl() {
		iPlayingMediaPos = -1;
		iRepeateMode = REPEATEMODE_NONE;
		iShuffleMode = SHUFFLEMODE_OFF;
		listMedia = new ArrayList<MediaItem>();
		listPlayingMediaId = new ArrayList<String>();
	}
	
	public void UpdateMediaList(ArrayAdapter<MediaItem> MediaListAdapter, int iBeginMediaPos) {
		
		listMedia.clear();
		
		for (int i=0;i<MediaListAdapter.getCount();i++){
			listMedia.add(MediaListAdapter.getItem(i));
		}

		UpdatePlayingMediaIdList(iBeginMediaPos);
	}
	
	public int GetMediaNum() {
		return listMedia.size();
	}
	
	public MediaItem GetMediaItem(int iMediaPos) {
		return listMedia.get(iMediaPos);
	}
	
	public MediaItem GetPlayingMediaItem() {
		// Requires iPlayingMediaPos to be a valid index into the id list.
		return GetMediaItemById(listPlayingMediaId.get(iPlayingMediaPos));
	}
	
	public MediaItem GetMediaItemById(String strId) {
		for(int i=0; i<listMedia.size(); i++){
			MediaItem m_Media = listMedia.get(i);
			if (m_Media != null) {
				String strThisId = m_Media.GetId();
				// When ids repeat, the first matching item is returned.
				if (strThisId.compareTo(strId) == 0) {
					return m_Media;
				}
			}
		}
		return null;
	}
	
	public int GetMediaPos(int iPlaySEQ, boolean bIsManual) {
		int iMediaNum = listPlayingMediaId.size();
		// an empty list has no position to step to
		if (iMediaNum == 0) {
			return -1;
		}
		
		// Repeat-one and CURRENT leave the index untouched and return it as is.
		if ((iRepeateMode != REPEATEMODE_ONE) &&
			(iPlaySEQ != PLAYSEQ_CURRENT) )
		{
			if ( iPlaySEQ == PLAYSEQ_NEXT )  {
				iPlayingMediaPos = iPlayingMediaPos + 1;
			} else if ( iPlaySEQ == PLAYSEQ_PREVIOUS ){
				iPlayingMediaPos = iPlayingMediaPos - 1;
			}
			
			// Example with three ids at index 2: NEXT gives 3 and the order is rebuilt; a manual
			// step then goes to 0, and a manual PREVIOUS from 0 goes to 2. An automatic step with
			// repeat none returns -1, while with repeat all it keeps the rebuild's index 0 in
			// either direction.
			if ( ( iPlayingMediaPos >= iMediaNum ) ||
				 ( iPlayingMediaPos <  0 )) {
				
				// the list rebuild resets the position, so keep the overflowed one
				int iOverflowPos = iPlayingMediaPos;
				UpdatePlayingMediaIdList(0);

				if (bIsManual == true) {
					if (iOverflowPos >= iMediaNum) {
						iPlayingMediaPos = 0;
					} else if (iOverflowPos <  0 ) {
						iPlayingMediaPos = iMediaNum - 1;
					}
				} else {
					if (iRepeateMode == REPEATEMODE_NONE) {
						return -1;
					} 
				}
			} 
		}
		
		return iPlayingMediaPos;
	}

	public int GetPlayingMediaPos() {
		return iPlayingMediaPos;
	}

	
	/**
	 * Does not rebuild the order; a new shuffle mode applies at the next UpdateMediaList or wrap
	 * in GetMediaPos.
	 */
	public void ChangePlayMode ( int iRepeateMode, int iShuffleMode ) {
		this.iRepeateMode = iRepeateMode;					
		this.iShuffleMode = iShuffleMode;		
	}
	
	protected void UpdatePlayingMediaIdList(int iBeginMediaPos) {
		
		listPlayingMediaId.clear();
		iPlayingMediaPos = -1;
		
		if (iShuffleMode == SHUFFLEMODE_OFF) {
			// The begin position is used only here and is not checked against the list size; a
			// shuffled order always starts at 0.
			iPlayingMediaPos = iBeginMediaPos;
			for(int i=0; i<listMedia.size(); i++){
				MediaItem m_Media = listMedia.get(i);
				if (m_Media != null) {
					String strId = m_Media.GetId();
					listPlayingMediaId.add(strId);
				}
			}			
		} else if (iShuffleMode == SHUFFLEMODE_ON) {
			iPlayingMediaPos = 0;
			List<String>lsitbufferId = new ArrayList<String>();
			for(int i=0; i<listMedia.size(); i++){
				MediaItem m_Media = listMedia.get(i);
				if (m_Media != null) {
					String strId = m_Media.GetId();
					lsitbufferId.add(strId);
				}
			}
			
			// Draws ids at random without replacement, so each id appears once and the whole list
			// is permuted.
			while ( lsitbufferId.size() > 0) {
				int iGenPos = GenRandomNumber(0, lsitbufferId.size() - 1);
				String strMediaId = lsitbufferId.get(iGenPos);
				listPlayingMediaId.add(strMediaId);
				lsitbufferId.remove(iGenPos);
			}
		}
	}

	protected int GenRandomNumber(int iBegin, int iEnd) {
		int iRandomNumber  = 0;

		Random m_RandomGen = new Random();

		// The range includes both bounds and is computed in long so wide bounds cannot overflow
		// int; e.g. 0..4 gives a range of 5, and nextDouble in [0,1) then yields 0 to 4.
		long lRange = (long)iEnd - iBegin + 1;
		long lFraction = (long)(lRange * m_RandomGen.nextDouble());
		iRandomNumber =  (int)(lFraction + iBegin);
		return iRandomNumber;
	}
}
