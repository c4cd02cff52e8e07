package com.torvelia.mcafee.common.ui.util;

/**
 * Keeps a list's position, page size, length and whether its rows show checkboxes.
 */
public class PaginationMgr
{
	private int m_index = 0;
	private int m_itemsPerPage = 0;
	private int m_listCount = 0;
	private boolean m_showCheckboxes = false;

	public int getIndex()
	{
		return m_index;
	}

	public void setIndex(Integer index)
	{
		m_index = index.intValue();
	}

	public boolean getShowCheckboxes()
	{
		return m_showCheckboxes;
	}

	public void setShowCheckboxes(boolean showCheckboxes)
	{
		m_showCheckboxes = showCheckboxes;
	}

	public int getItemsPerPage()
	{
		return m_itemsPerPage;
	}

	public void setItemsPerPage(int itemsPerPage)
	{
		m_itemsPerPage = itemsPerPage;
	}

	/**
	 * Sets the number of items in the list.
	 */
	public void setListCount(int listCount)
	{
		m_listCount = listCount;
	}

	public int getListCount()
	{
		return m_listCount;
	}
}
