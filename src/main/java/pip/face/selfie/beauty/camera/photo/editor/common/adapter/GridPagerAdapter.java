package pip.face.selfie.beauty.camera.photo.editor.common.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.PagerAdapter;

import com.fentedex.cfilter.utils.DisplayUtils;

import java.util.List;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

/**
 * Pager that shows each inner list of names as its own six-column thumbnail grid, one page per
 * inner list.
 */
public class GridPagerAdapter extends PagerAdapter
{
  private OnItemClickListener listener;
  private boolean selectionEnabled;
  private Context context;
  private List<List<String>> items;
  private LayoutInflater inflater;
  
  public GridPagerAdapter(Context paramContext, List<List<String>> paramList)
  {
    this.context = paramContext;
    this.items = paramList;
    this.inflater = ((LayoutInflater)paramContext.getSystemService("layout_inflater"));
  }
  
  @Override
  public void destroyItem(ViewGroup paramViewGroup, int paramInt, Object paramObject)
  {
    // The object is the page view that instantiateItem returned, so removing it is all the cleanup
    // a page needs.
    paramViewGroup.removeView((View)paramObject);
  }
  
  @Override
  public int getCount()
  {
    return this.items.size();
  }
  
  @Override
  public Object instantiateItem(ViewGroup paramViewGroup, int paramInt)
  {
    List localList = this.items.get(paramInt);
    View localView = this.inflater.inflate(R.layout.dg, null);
    AssetThumbAdapter localAssetThumbAdapter = new AssetThumbAdapter(this.context, localList);
    // The flag is read only when a page is built, so pages that already exist keep the value they
    // were built with.
    localAssetThumbAdapter.setDrawBackground(this.selectionEnabled);
    localAssetThumbAdapter.setOnItemClickListener(new AssetThumbAdapter.OnItemClickListener()
    {
      @Override
      public void onItemClick(int paramAnonymousInt)
      {
        // Reports the position within this page's list, not across pages. The listener field is
        // read at click time, so a listener set after the page was built still gets clicks.
        GridPagerAdapter.this.listener.onItemClick(paramAnonymousInt, (String)localList.get(paramAnonymousInt));
      }
    });
    RecyclerView localRecyclerView = (RecyclerView)localView.findViewById(R.id.p9);
    localRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(6, 1));
    // The same 2 dp goes on the grid padding and on each item's offset. At density 3 that is 6 px,
    // so outer edges get 12 px and neighbouring items are 12 px apart.
    final int i = DisplayUtils.dpToPx(this.context, 2);
    localRecyclerView.setPadding(i, i, i, i);
    // Equal spacing around every thumbnail in the grid
    localRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
    {
      @Override
      public void getItemOffsets(Rect paramAnonymousRect, View paramAnonymousView, RecyclerView paramAnonymousRecyclerView, RecyclerView.State paramAnonymousState)
      {
        paramAnonymousRect.set(i, i, i, i);
      }
    });
    localRecyclerView.setAdapter(localAssetThumbAdapter);
    paramViewGroup.addView(localView);
    return localView;
  }
  
  @Override
  public boolean isViewFromObject(View paramView, Object paramObject)
  {
    // The page key is the page view itself, because instantiateItem returns localView.
    return paramView == paramObject;
  }
  
  public void setOnItemClickListener(OnItemClickListener paramOnItemClickListener)
  {
    this.listener = paramOnItemClickListener;
  }
  
  public void setSelectionEnabled(boolean paramBoolean)
  {
    this.selectionEnabled = paramBoolean;
  }
  
  public static abstract interface OnItemClickListener
  {
    public abstract void onItemClick(int paramInt, String paramString);
  }
}
