package com.torvelia.Mead.ui.tags;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * This class supplies body-iff-true functionality.
 * This particular tag sets up a test to be set by the user, and only if that test is true
 * does this tag include its body.
 */
public class TrueOnly extends TagSupport
   {
   /**
    * Null means unset; the body is then skipped just as for false.
    */
   private Boolean m_test = null;

   /**
    * Includes the body only when the test is set and true.
    */
   public int doStartTag()
      {
      //Default to no body.
      int retVal = TagSupport.SKIP_BODY;

      if ( (m_test != null) && m_test.booleanValue() )
         {
         retVal= TagSupport.EVAL_BODY_INCLUDE;
         }

      return retVal;
      }

   /*
    * Getter...
    */
   public Boolean getTest()
      {
      return m_test;
      }

   /*
    * Setters.
    */
   public void setTest( Boolean test )
      {
      m_test = test;
      }

   /**
    * Primitive overload, so the test attribute can be given as a boolean as well as a Boolean.
    */
   public void setTest( boolean test )
      {
      m_test = new Boolean( test );
      }

   }
