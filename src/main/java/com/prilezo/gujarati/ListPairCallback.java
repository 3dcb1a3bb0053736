/*
 * Callback that receives two lists together when they change.
 */
package com.prilezo.gujarati;

import java.util.List;

public abstract interface ListPairCallback
{
  public abstract void onListsChanged(List paramList1, List paramList2);
}
