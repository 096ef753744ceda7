/*
 * Shows a search result passed in the intent as XML: getResult turns it into label/value rows, and
 * init sorts them into a compact list (lv), a photo and a paged set of KeMuContentFragment pages.
 * Control runs onCreate → getResult → init, then setListView, setTextData and setListView2, which
 * calls setKMData and refreshData to fill the ViewPager. The page source depends on typeId: for 3
 * it is kmdatas (parsed from ExamPlan elements), otherwise kmlist (parsed from an "examplan" row).
 * currentkmindex is shared by the previous/next buttons, the page-change listener and setKMData,
 * so all three agree on the shown page.
 */
package com.zenretec.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.adapter.SearchResult_ZhunKaoZhengListAdapter;
import com.zenretec.bm.KeMuContentFragment;
import com.zenretec.ksb.R;
import com.zenretec.ksb.SearchChengJi;
import com.zenretec.member.Member_Search;
import com.zenretec.member.MorInfo;
import com.zenretec.member.RootEntity;
import com.zenretec.tool.PicLoad;
import com.zenretec.tool.XmlHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchResult_ZhunKaoZheng_SCPTA extends FragmentActivity
{
  private LayoutInflater lf;
  private ListView lv;
  private ListView lv2;
  private ImageView img;
  private String imgurl = "";
  /**
   * Rows parsed by getResult; null when the XML carries a non-empty cert or ErrInfo message, which
   * is why init's loop checks for null.
   */
  private ArrayList<HashMap<String, Object>> results;
  /**
   * Subset of results shown in lv: photo, "examplan" and the four rule/time labels are left out,
   * while every other row is kept.
   */
  private ArrayList<HashMap<String, Object>> source;
  private ArrayList<HashMap<String, Object>> kemusource;
  private Context mcontext;
  private SearchResult_ZhunKaoZhengListAdapter sa;
  private SearchResult_ZhunKaoZhengListAdapter sa2;
  private int typeId = 0;
  private int isLocal = 0;
  private String datastr = "";
  private String ksaddress = "";
  private String ksname = "";
  private String examid = "";
  private String useraddress = "";
  /**
   * Index of the shown page, written by the buttons and by onPageSelected and reapplied in
   * setKMData; it stays within 0 and the last page index.
   */
  private int currentkmindex = 0;
  private boolean isgoDaohang = true;
  private String curPointAddress = "";
  private String addressLatLng = "";
  private String idcard = "";
  private String username = "";
  private boolean isbm = false;
  private String appid = "";
  private boolean refresh = false;
  List<KeMuContentFragment> fragmentList = null;
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.setContentView(R.layout.searchchengji_result_zhunkaozheng_bm);
    try{
      // mcontext and typeId must be set before getResult runs: it shows toasts through mcontext
      // and checks typeId to decide whether to parse ExamPlan.
      mcontext = this;
      typeId = getIntent().getIntExtra("TypeId",0);
      isbm = getIntent().getBooleanExtra("isbm",false);
      datastr = getIntent().getStringExtra("result");
      results = getResult(datastr);
      isLocal = getIntent().getIntExtra("isLocal",0);

      source = new ArrayList<HashMap<String, Object>>();
      appid = getIntent().getStringExtra("appid");
      kemusource = new ArrayList<HashMap<String, Object>>();
      ksname = getIntent().getStringExtra("ksname");
      examid = getIntent().getStringExtra("examid");
      // init relies on results, source, ksname and examid already being filled; any exception here
      // is only printed, leaving a partly built screen.
      init();
    }catch(Exception e)
    {
      e.printStackTrace();
    }
  }
  /**
   * Returns null and shows a toast when the root element has a non-empty cert or an ErrInfo text
   * is present; otherwise converts the MorInfo elements to rows through
   * Member_Search.getResult_SCPTA.
   */
  public ArrayList<HashMap<String,Object>> getResult(String data)
  {
    ArrayList<HashMap<String,Object>> list = null;
    RootEntity re = XmlHelper.getInstance().getObject(RootEntity.class,data,"root");
    if(re!=null&&re.getCert()!=null&&re.getCert().length()>0)
    {
      Toast.makeText(mcontext, re.getCert(), Toast.LENGTH_SHORT).show();
    }else
    {
      String errorinfo = XmlHelper.getInstance().getObject(String.class, data, "ErrInfo");
      if(errorinfo!=null&&errorinfo.length()!=0)
      {
        Toast.makeText(mcontext, errorinfo, Toast.LENGTH_SHORT).show();
      }else
      {
        List<MorInfo> list2 = XmlHelper.getInstance().getList(MorInfo.class,data,"MorInfo");
        if(typeId==3)
        {
          // kmlist is cleared here and kmdatas filled from ExamPlan; init may still set kmlist
          // again if a row is labelled "examplan".
          kmlist = null;
          kmdatas = XmlHelper.getInstance().parseXmlWithDom(data,"ExamPlan");
        }
        System.out.println(list2.size());
        list = Member_Search.getResult_SCPTA(list2);
      }
    }
    return list;
  }

  /**
   * Returns the value of the first row labelled "照片" from SearchChengJi.getResult, or null when
   * none matches.
   */
  public static String getImgUrl(String result)
  {
    String s = null;
    ArrayList<HashMap<String,Object>> results = SearchChengJi.getResult(result);
    for(int i = 0; i < results.size(); i++)
    {
      if(results.get(i).get("label").toString().equalsIgnoreCase("照片"))
      {
        s = results.get(i).get("value").toString();
        break;
      }
    }
    return s;
  }
  private LinearLayout lastbt;
  private LinearLayout nextbt;
  public void init()
  {
    Button back = (Button)findViewById(R.id.back);
    back.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        SearchResult_ZhunKaoZheng_SCPTA.this.finish();
      }
    });
    lv = (ListView)findViewById(R.id.list);
    lv2 = (ListView)findViewById(R.id.list2);
    Button gohome = (Button)findViewById(R.id.gohome);
    // The QR button is only offered for typeId 3.
    if(typeId==3)
    {
      gohome.setVisibility(View.VISIBLE);
    }else
    {
      gohome.setVisibility(View.GONE);
    }
    gohome.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if(idcard!=null&&idcard.length()!=0)
        {
          Intent it = new Intent(SearchResult_ZhunKaoZheng_SCPTA.this, MyQrcode.class);
          // Fields are joined with "@", so username "A", idcard "123" and ksname "K" give
          // "scpta@A@123@K"; without an idcard only a toast is shown.
          String qrcodestr = "scpta@"+username+"@"+idcard+"@"+ksname;
          it.putExtra("data",qrcodestr);
          startActivity(it);
        }else
        {
          Toast.makeText(SearchResult_ZhunKaoZheng_SCPTA.this,"未能获取到信息！",Toast.LENGTH_SHORT).show();
        }
      }
    });
    Button ttle = (Button)findViewById(R.id.title);
    ttle.setText(getIntent().getStringExtra("title"));
    // Each row is matched by label, ignoring case; a later row with the same label overwrites the
    // earlier value (imgurl, idcard, username, ksaddress, kmlist).
    for(int i = 0; results != null && i < results.size(); i++)
    {
      if(results.get(i).get("label").toString().equalsIgnoreCase("photo") || results.get(i).get("label").toString().equalsIgnoreCase("照片"))
      {
        imgurl = results.get(i).get("value").toString();
      }else if(results.get(i).get("label").toString().equalsIgnoreCase("身份证号"))
      {
        idcard = results.get(i).get("value").toString();
        source.add(results.get(i));
      }else if(results.get(i).get("label").toString().equalsIgnoreCase("姓名"))
      {
        username = results.get(i).get("value").toString();
        source.add(results.get(i));
      }else if(results.get(i).get("label").toString().equalsIgnoreCase("考试地址") ||
              results.get(i).get("label").toString().equalsIgnoreCase("考点地址"))
      {
        ksaddress = results.get(i).get("value").toString();
        source.add(results.get(i));
      }else if(results.get(i).get("label").toString().equalsIgnoreCase("examplan"))
      {
        // The row's value is parsed into one string per page; the row itself is not listed.
        kmlist = SearchChengJi.getResult_KM(results.get(i).get("value").toString());
      }else if(
              results.get(i).get("label").toString().equalsIgnoreCase("考试规则") ||
                      results.get(i).get("label").toString().equalsIgnoreCase("特别规定")||
                      results.get(i).get("label").toString().equalsIgnoreCase("编排") ||
                      results.get(i).get("label").toString().equalsIgnoreCase("考试时间")
              )
      {
        // these entries are not shown in the list
      }else
      {
        source.add(results.get(i));
      }

    }
    img = (ImageView)findViewById(R.id.img);
    if(isLocal==1)
    {
      String filePath = getIntent().getStringExtra("path");
      if(filePath!=null&&filePath.length()!=0)
      {
        // A first decode with inJustDecodeBounds reads only the size, so a power-of-two
        // inSampleSize can be picked before the real decode.
        BitmapFactory.Options opts=new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        int width_tmp = opts.outWidth;
        int height_tmp = opts.outHeight;
        int scale = 1;
        // Halves while both halves stay at least 70: a 400x300 image goes to 200x150 (scale 2),
        // then 100x75 (scale 4), and stops because 50 < 70, so it decodes at about 100x75.
        while ((width_tmp / 2 >= 70) && (height_tmp / 2 >= 70))
        {
          width_tmp /= 2;
          height_tmp /= 2;
          scale *= 2;
        }
        opts.inSampleSize = scale;
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
        BitmapDrawable bd = new BitmapDrawable(bitmap);
        img.setBackgroundDrawable(bd);
      }else
      {
        if(imgurl!=null&&imgurl.length()>0)
        {
          PicLoad.setImg_DownFile_ForPath(this,img,imgurl,typeId,"",getIntent().getStringExtra("ksname"),false,examid,appid);
        }else
        {
          img.setVisibility(View.GONE);
        }
      }
    }else
    {
      if(imgurl!=null&&imgurl.length()>0)
      {
        PicLoad.setImg_DownFile_ForPath(this,img,imgurl,typeId,"",getIntent().getStringExtra("ksname"),false,examid,appid);
      }else
      {
        img.setVisibility(View.GONE);
      }
    }

    // setTextData must run before setListView2, since it assigns lastbt and nextbt, which
    // setListView2 uses.
    setListView();
    setTextData();
    setListView2(0);

  }
  private String[] kmlist;
  private ArrayList<ArrayList<HashMap<String, Object>>> kmdatas;
  public void setTextData()
  {
    TextView titleks = (TextView)findViewById(R.id.ksnametitle);
    titleks.setText(ksname);
    lastbt = (LinearLayout)findViewById(R.id.lastbt);
    nextbt = (LinearLayout)findViewById(R.id.nextbt);
    // Steps back one page, clamped at 0; the pager then fires onPageSelected, which updates button
    // visibility.
    lastbt.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        currentkmindex--;
        if(currentkmindex<0)
        {
          currentkmindex = 0;
        }
        viewPager.setCurrentItem(currentkmindex);
      }
    });
    nextbt.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        currentkmindex++;
        if(typeId==3)
        {
          // Clamps to the last index: with 3 pages, pressing next at index 2 gives 3, which is
          // reset to 2.
          if(currentkmindex>=kmdatas.size()-1)
          {
            currentkmindex = kmdatas.size()-1;
          }
        }else
        {
          if(currentkmindex>=kmlist.length-1)
          {
            currentkmindex = kmlist.length-1;
          }
        }
        viewPager.setCurrentItem(currentkmindex);
      }
    });
    // Hides navigation when there is at most one kmlist page; the next check runs afterwards, so
    // non-empty kmdatas shows it again.
    if(kmlist==null||kmlist.length<=1)
    {
      lastbt.setVisibility(View.GONE);
      nextbt.setVisibility(View.GONE);
      LinearLayout kmliear = (LinearLayout)findViewById(R.id.kemulinearlayout);
      kmliear.setVisibility(View.GONE);
    }
    if(kmdatas!=null&&kmdatas.size()>0)
    {
      lastbt.setVisibility(View.VISIBLE);
      nextbt.setVisibility(View.VISIBLE);
      LinearLayout kmliear = (LinearLayout)findViewById(R.id.kemulinearlayout);
      kmliear.setVisibility(View.VISIBLE);
    }
  }



  public void setListView()
  {
    if(source==null||source.size()==0)
    {
      sa = null;
      lv.setAdapter(null);
    }else
    {
      sa = new SearchResult_ZhunKaoZhengListAdapter(this,source);
      lv.setAdapter(sa);
      // A transparent 1-pixel divider; setListViewHeightBasedOnChildren adds this height between
      // rows.
      lv.setDivider(new ColorDrawable(0));
      lv.setDividerHeight(1);
      lv.setCacheColorHint(0);
      setListViewHeightBasedOnChildren(lv);
    }

  }
  /**
   * Shows previous only past page 0 and next only before the last page of kmdatas (typeId 3) or
   * kmlist, then builds the pager.
   */
  public void setListView2(int index)
  {
    if(index==0)
    {
      lastbt.setVisibility(View.INVISIBLE);
    }else
    {
      lastbt.setVisibility(View.VISIBLE);
    }
    if(typeId==3)
    {
      if(kmdatas!=null&&index<kmdatas.size()-1)
      {
        nextbt.setVisibility(View.VISIBLE);
      }else
      {
        nextbt.setVisibility(View.INVISIBLE);
      }
    }else
    {
      if(kmlist!=null&&index<kmlist.length-1)
      {
        nextbt.setVisibility(View.VISIBLE);
      }else
      {
        nextbt.setVisibility(View.INVISIBLE);
      }
    }
    setKMData();
  }
  /**
   * Sets the list's height to the sum of all row heights plus dividers, so every row is laid out
   * at once; a list with no adapter is left unchanged.
   */
  public void setListViewHeightBasedOnChildren(ListView listView)
  {
    ListAdapter listAdapter = listView.getAdapter();
    if (listAdapter == null)
    {
      return;
    }
    int totalHeight = 0;
    for (int i = 0; i < listAdapter.getCount(); i++)
    {
      View listItem = listAdapter.getView(i, null, listView);
      // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
      listItem.measure(0, 0);
      totalHeight += listItem.getMeasuredHeight();
    }
    ViewGroup.LayoutParams params = listView.getLayoutParams();
    // Three 40-pixel rows with a 1-pixel divider give 120 + 1 × 2 = 122.
    params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
    listView.setLayoutParams(params);
  }

  private ViewPager viewPager;
  public void setKMData()
  {
    try
    {
      viewPager = (ViewPager) this.findViewById(R.id.viewpager);
      refreshData();

      // The adapter is created once with the fragmentList of the first call; later calls rebuild
      // fragmentList, but the adapter keeps its own list unless setFragments is called.
      if(fmsa==null)
      {
        fmsa = new FmtPagerAdapter(getSupportFragmentManager(),fragmentList);
      }


      viewPager.setAdapter(fmsa);
      viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
      // Reapplies the stored page after setAdapter, which would otherwise show page 0.
      viewPager.setCurrentItem(currentkmindex);
      refresh = false;
    }catch(Exception e)
    {
      e.printStackTrace();
    }

  }
  private FmtPagerAdapter fmsa;
  /**
   * Builds one KeMuContentFragment per kmdatas entry for typeId 3, or per kmlist string otherwise;
   * with no data the list stays empty.
   */
  public void refreshData()
  {
    try
    {
      fragmentList = new ArrayList<KeMuContentFragment>();
      if(typeId==3)
      {
        if(kmdatas!=null&&kmdatas.size()>0)
        {
          for(int i = 0; i < kmdatas.size(); i++)
          {
            KeMuContentFragment f = new KeMuContentFragment(kmdatas.get(i));
            fragmentList.add(f);
          }
        }
      }else
      {
        if(kmlist!=null&&kmlist.length>0)
        {
          for(int i = 0; i < kmlist.length; i++)
          {
            KeMuContentFragment f = new KeMuContentFragment(kmlist[i]);
            fragmentList.add(f);
          }
        }
      }
    }catch(Exception e)
    {
      e.printStackTrace();
    }


  }
  /**
   * Serves a fixed list of page fragments through the given FragmentManager.
   */
  public class FmtPagerAdapter extends FragmentPagerAdapter
  {
    private List<KeMuContentFragment> fragmentsList;
    private FragmentManager fm;

    public FmtPagerAdapter(FragmentManager fm)
    {
      super(fm);
      this.fm = fm;
    }

    public FmtPagerAdapter(FragmentManager fm, List<KeMuContentFragment> fragments)
    {
      super(fm);
      fragmentsList = fragments;
      this.fm = fm;
    }

    @Override
    public int getCount()
    {
      return fragmentsList.size();
    }

    @Override
    public Fragment getItem(int arg0)
    {
      return fragmentsList.get(arg0);
    }

    /**
     * Leaving this empty skips the base class's detach, so pages moved off screen stay attached.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
      // pages are kept attached instead of being destroyed
    }
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
      super.setPrimaryItem(container, position, object);
    }

    /**
     * POSITION_NONE marks every page as changed, so notifyDataSetChanged makes the ViewPager fetch
     * all pages again.
     */
    @Override
    public int getItemPosition(Object object)
    {
      return POSITION_NONE;
    }
    /**
     * Removes the old fragments from the manager before swapping in the new list, so the same
     * pager positions are not left holding stale fragments.
     */
    public  void setFragments(List<KeMuContentFragment> fragments)
    {
      if(this.fragmentsList!=null)
      {
        FragmentTransaction ft = fm.beginTransaction();
        for(Fragment f:this.fragmentsList)
        {
          ft.remove(f);
        }
        ft.commit();
        // Runs the removal at once, so it is finished before notifyDataSetChanged asks for the new
        // pages.
        fm.executePendingTransactions();
      }
      this.fragmentsList = fragments;
      notifyDataSetChanged();
    }
  }
  public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
  {

    @Override
    public void onPageScrollStateChanged(int arg0)
    {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2)
    {
    }
    @Override
    public void onPageSelected(int arg0)
    {
      // Keeps currentkmindex in step with swipes, so the buttons step from the page actually
      // shown; visibility follows the same rules as setListView2.
      currentkmindex = arg0;
      if(currentkmindex==0)
      {
        lastbt.setVisibility(View.INVISIBLE);
      }else
      {
        lastbt.setVisibility(View.VISIBLE);
      }
      if(typeId==3)
      {
        if(currentkmindex<kmdatas.size()-1)
        {
          nextbt.setVisibility(View.VISIBLE);
        }else
        {
          nextbt.setVisibility(View.INVISIBLE);
        }
      }else
      {
        if(currentkmindex<kmlist.length-1)
        {
          nextbt.setVisibility(View.VISIBLE);
        }else
        {
          nextbt.setVisibility(View.INVISIBLE);
        }
      }

    }
  }
}
