package com.teltario.sbinlibs.draw;

import java.util.ArrayList;

public class DrawMultiLineText
{
	/**
	 * Each entry is an inclusive {start, end} char index pair into strText, filled by breakText.
	 */
	private ArrayList<int[]> mLinesPosPair = new ArrayList<int[]>(); // Store start index and end index.
	/**
	 * Lays out strText with breakText, then draws one line per stored pair, stepping down by
	 * ascent plus descent.
	 */
	public void Draw(CDrawInfo m_DrawInfo)
	{
		breakText(m_DrawInfo);
		
		int iTextAscent = (int)m_DrawInfo.mTextPaint.ascent();		
		int iDrawTextY = m_DrawInfo.iTextPosY;
		
		if(m_DrawInfo.bIsVertialCenter)
		{			
			// =======================================================================
			// The center of one single line run from m_DrawInfo.iTextPosY to "iFontHeight / 2" (below base line)
			// So, some adjustment is needed.
			// =======================================================================
			int iFontHeight = (int)(-iTextAscent + m_DrawInfo.mTextPaint.descent()); // getFontSpacing
			// Moves the first baseline up half a line per extra line, so three lines of height 20
			// start 20 above iTextPosY.
			iDrawTextY -= (mLinesPosPair.size() - 1) * (iFontHeight / 2); 
		}			
		
		for(int i = 0 ; i < mLinesPosPair.size(); i++)
		{
			int[] pair = mLinesPosPair.get(i);
			// pair[1] is inclusive, so the exclusive end passed to drawText is pair[1] + 1.
			m_DrawInfo.canvas.drawText(m_DrawInfo.strText, pair[0], pair[1] + 1, m_DrawInfo.iTextPosX, iDrawTextY, m_DrawInfo.mTextPaint);
			iDrawTextY += -iTextAscent + m_DrawInfo.mTextPaint.descent(); // descent():      The recommended distance below the baseline for singled spaced text.
			// Lines whose baseline falls below the canvas are not drawn.
			if(iDrawTextY > m_DrawInfo.canvas.getHeight())
				break; // Quit if exceeds the maximal range.
		}
		
		return; // No return value for now .		
	} // public void Draw(CDrawInfo m_DrawInfo)
	
	/**
	 * Splits strText into at most iMaxLines pairs, breaking on '\n' or width; returns the laid-out
	 * width in pixels, rounded.
	 */
	public int breakText(CDrawInfo m_DrawInfo)
	{
		// Clear all previous results.
		mLinesPosPair.clear();
		
		// With -1 the whole text is one pair, '\n' included.
		if(m_DrawInfo.iMaxWidth != -1) // The width is limited (Long text)
		{
			int posStartThisLine = -1;
			float lengthThisLine = 0;
			boolean bAllowWordBreaks = true;			
			for(int pos = 0; pos < m_DrawInfo.strText.length() ; pos++)
			{
				if (posStartThisLine == -1) posStartThisLine = pos;
				
				// Once iMaxLines lines are stored, the remaining text is not laid out.
				if(mLinesPosPair.size() == m_DrawInfo.iMaxLines)
					break; // End, no space for printing.
				
				float widthOfChar = m_DrawInfo.mTextPaint.measureText(m_DrawInfo.strText.charAt(pos) + "");
				boolean newLineRequired = false;
				
				if(m_DrawInfo.strText.charAt(pos) == '\n') // Start a new line.
				{
					newLineRequired = true;
					// The '\n' belongs to neither line; an empty line gives an end below its
					// start, which draws nothing.
					mLinesPosPair.add(new int[]{posStartThisLine, pos-1});
				}
				else if (lengthThisLine + widthOfChar >= m_DrawInfo.iMaxWidth) // Widget exceeds max width, need new line.
				{
					newLineRequired = true;
					if (m_DrawInfo.strText.charAt(pos) != ' ' && bAllowWordBreaks) // The last word is eluded by wordwrap, move back to get the last word to the first line.
					{
						while(m_DrawInfo.strText.charAt(pos) != ' ') { if(--pos == posStartThisLine) break; }
						
						if (pos <= posStartThisLine) // No space in this line: the rest goes unwrapped on it
						{
							mLinesPosPair.add(new int[]{posStartThisLine, m_DrawInfo.strText.length() - 1});
							break;
						}
						
						// The space at pos is excluded here and skipped by the loop's pos++, so
						// the next line starts at the word.
						mLinesPosPair.add(new int[]{posStartThisLine, pos - 1});
					}
					else
					{
						// Steps back so the loop's pos++ revisits this char as the first of the
						// next line.
						pos--; // It seems that there is a small padding
						mLinesPosPair.add(new int[]{posStartThisLine, pos});
					}
				}
				
				if (newLineRequired)
				{
					posStartThisLine = -1;
					lengthThisLine = 0;
					// The last allowed line is broken char by char at the width instead of at a
					// space.
					if(mLinesPosPair.size() == m_DrawInfo.iMaxLines - 1)
						bAllowWordBreaks = false;
				}
				else
				{
					lengthThisLine += widthOfChar;
					
					// The final partial line is stored only when its last char fitted.
					if(pos == m_DrawInfo.strText.length() - 1)
						mLinesPosPair.add(new int[]{posStartThisLine, pos});
				}
			} // for(int pos = 0; pos < m_DrawInfo.strText.length() ; pos++)
			
			// Reached for an empty strText or an iMaxLines of 0, giving the pair {0, length - 1}.
			if(mLinesPosPair.size() == 0) // Single line only.
			{
				mLinesPosPair.add(new int[]{0, m_DrawInfo.strText.length() - 1});
				return (int)(m_DrawInfo.mTextPaint.measureText(m_DrawInfo.strText) + 0.5f);
			}
			else if(mLinesPosPair.size() == 1) // Only one single line, Use the text width only.
			{
				return (int)(m_DrawInfo.mTextPaint.measureText(m_DrawInfo.strText) + 0.5f);
			}
			else // Multi-lines
				return m_DrawInfo.iMaxWidth;
		}
		else // The width is NOT limited
		{
			mLinesPosPair.add(new int[]{0, m_DrawInfo.strText.length() - 1});
			return (int)(m_DrawInfo.mTextPaint.measureText(m_DrawInfo.strText) + 0.5f);
		}
	} // public int breakText(CDrawInfo m_DrawInfo)
	
} // class DrawMultiLineText
