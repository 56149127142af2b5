package com.teltario.sbinlibs.genericsQueue;

import java.util.LinkedList;

/**
 * Synchronized FIFO queue; items pass through a one-element array so a removal can return both the
 * item and a success flag.
 */
public class GenericsQueue<Item>
{
	// Defines of class
	public static final byte QUEUE_TYPE_INSERT = 1;
	public static final byte QUEUE_TYPE_REMOVE = 2;
	
	LinkedList<Item> listItems = new LinkedList<Item>(); // [NPM:Non-Public Member]
	
	public synchronized void Clear()
	{
		listItems.clear();
		return;
	}
	
	/**
	 * Returns false for a null array on insert or an empty queue on remove; an unknown type does
	 * nothing and returns true.
	 */
	public synchronized boolean CtrlQueue(int iCtrlType, Item[] m_Item)
	{
		// Follow FIFO style
		boolean bReturn = true;		
		switch(iCtrlType)
		{
		case QUEUE_TYPE_INSERT:
			if(m_Item != null)
				listItems.addLast(m_Item[0]);
			else
				bReturn = false;
			break;

		case QUEUE_TYPE_REMOVE:
			if(listItems.size() > 0)
				m_Item[0] = listItems.removeFirst();
			else
				bReturn = false;
			break;
		}
		
		return bReturn;
	} // public boolean CtrlQueue(int iCtrlType, Item[] m_Item) // Generics function
	
} // class GenericsQueue
