package com.example.mymedia.playingorder;

import static org.junit.Assert.assertEquals;

import android.widget.ArrayAdapter;

import com.example.mymedia.datatype.MediaItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The playing order through a list of five, in each repeat and shuffle mode. */
@RunWith(RobolectricTestRunner.class)
public class PlayingOrderCtrlTest {

	/**
	 * Five items with ids id0 to id4, in that order.
	 */
	private static ArrayAdapter<MediaItem> MediaList() {
		List<MediaItem> listMedia = new ArrayList<MediaItem>();
		for (int i = 0; i < 5; i++) {
			MediaItem m_MediaItem = new MediaItem();
			m_MediaItem.SetId("id" + i);
			listMedia.add(m_MediaItem);
		}
		return new ArrayAdapter<MediaItem>(RuntimeEnvironment.getApplication(), 0, listMedia);
	}

	@Test
	public void stepsThroughTheListInEachMode() {
		PlayingOrderCtrl m_Order = new PlayingOrderCtrl();
		// Playing from position 3.
		m_Order.UpdateMediaList(MediaList(), 3);

		// no repeat: the automatic step past the end stops, manual steps wrap around
		assertEquals(4, m_Order.GetMediaPos(PlayingOrderCtrl.PLAYSEQ_NEXT, false));
		// From the last position 4, the automatic step gives -1 when nothing repeats.
		assertEquals(-1, m_Order.GetMediaPos(PlayingOrderCtrl.PLAYSEQ_NEXT, false));
		// Back at the last item, to step manually past both ends.
		m_Order.UpdateMediaList(MediaList(), 4);
		assertEquals(0, m_Order.GetMediaPos(PlayingOrderCtrl.PLAYSEQ_NEXT, true));
		// Relies on the step above having moved to 0; previous from 0 wraps to 4.
		assertEquals(4, m_Order.GetMediaPos(PlayingOrderCtrl.PLAYSEQ_PREVIOUS, true));

		// repeat one stays, repeat all starts over
		m_Order.ChangePlayMode(PlayingOrderCtrl.REPEATEMODE_ONE, PlayingOrderCtrl.SHUFFLEMODE_OFF);
		// Repeat one gives the current position 4 again.
		assertEquals(4, m_Order.GetMediaPos(PlayingOrderCtrl.PLAYSEQ_NEXT, false));
		m_Order.ChangePlayMode(PlayingOrderCtrl.REPEATEMODE_ALL, PlayingOrderCtrl.SHUFFLEMODE_OFF);
		// Repeat all goes from 4 back to 0.
		assertEquals(0, m_Order.GetMediaPos(PlayingOrderCtrl.PLAYSEQ_NEXT, false));

		// shuffle starts at the first of an order holding each item once
		m_Order.ChangePlayMode(PlayingOrderCtrl.REPEATEMODE_NONE, PlayingOrderCtrl.SHUFFLEMODE_ON);
		// Reloading the list under shuffle rebuilds the shuffled order.
		m_Order.UpdateMediaList(MediaList(), 3);
		assertEquals(0, m_Order.GetPlayingMediaPos());
		assertEquals(5, m_Order.listPlayingMediaId.size());
		assertEquals(new HashSet<String>(Arrays.asList("id0", "id1", "id2", "id3", "id4")),
				new HashSet<String>(m_Order.listPlayingMediaId));

		// what plays is the item whose id stands at the position in the shuffled order, round after round
		m_Order.ChangePlayMode(PlayingOrderCtrl.REPEATEMODE_ALL, PlayingOrderCtrl.SHUFFLEMODE_ON);
		// With five items, 50 steps wrap through the order ten times.
		for (int i = 0; i < 50; i++) {
			int iPos = m_Order.GetMediaPos(PlayingOrderCtrl.PLAYSEQ_NEXT, false);
			// The position indexes the shuffled id list, not the adapter.
			assertEquals(m_Order.listPlayingMediaId.get(iPos), m_Order.GetPlayingMediaItem().GetId());
		}
	}
}
