package com.torvelia.Mead.ui.tags;

/**
 * A row holder keyed by category. SummaryIterator does not use it, because its own inner
 * SummaryRow shadows this name.
 */
public class SummaryRow
	{
		/**
		 * The product category of these events
		 */
		private String m_category = null;

		/**
		 * The time filter to apply.
		 */
		private String m_timeFilter = null;

		/**
		 * The group by constraint to apply.
		 */
		private String m_groupSexp = null;

		/**
		 * The number of events this Object represents.
		 */
		private Long m_count = new Long( 0 );

		/**
		 * Property of type String
		 * @return m_category
		 */
		public String getCategory()
		{
			return m_category;
		}

		/**
		 * Property of type String
		 * @param category
		 */
		public void setCategory( String category )
		{
			m_category = category;
		}

		/**
		 * Property of type String
		 * @return m_timeFilter
		 */
		public String getTimeFilter()
		{
			return m_timeFilter;
		}

		/**
		 * Property of type String
		 * @param timeFilter
		 */
		public void setTimeFilter( String timeFilter )
		{
			m_timeFilter = timeFilter;
		}

		/**
		 * Property of type String
		 * @return m_groupSexp
		 */
		public String getGroupSexp()
		{
			return m_groupSexp;
		}

		/**
		 * Property of type String
		 * @param groupSexp
		 */
		public void setGroupSexp( String groupSexp )
		{
			m_groupSexp = groupSexp;
		}

		/**
		 * Property of type Long
		 * @return m_count
		 */
		public Long getCount()
		{
			return m_count;
		}

		/**
		 * Property of type Long
		 * @param count
		 */
		public void setCount( long count )
		{
			// The long overload always stores a non-null value. The Long overload may store null,
			// which getCount then returns.
			m_count = new Long( count );
		}

		/**
		 * Property of type Long
		 * @param count
		 */
		public void setCount( Long count )
		{
			m_count = count;
		}

	}
