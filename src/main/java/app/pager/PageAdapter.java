/*
 * Abstract page source: subclasses give a page count and fill a container for each position, while
 * observers registered on dataSetObservable are told about changes.
 */
package app.pager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

public abstract class PageAdapter {

    public DataSetObserver viewPagerObserver;
    public final DataSetObservable dataSetObservable = new DataSetObservable();

    abstract public int getCount();
    abstract public void bindPage(ViewPager vp_pages,int position,ViewGroup container);
}
