/*
 * Lets the user pick a country dialing code from a list read out of the country.xml asset.
 * initData parses the asset into mCountryList, counts countries per A–Z sort key, and builds a
 * MySectionIndexer and CountryListAdapter over that list; it uses mListView, which initView sets.
 * Each edit of the search box rebuilds the filtered list, the counts, the indexer and the adapter.
 * The letter bar reads mIndexer and item clicks read mFilterDataList, so both follow the list on
 * screen. Picking a row puts its code in the result intent under distinct_no and finishes the
 * activity.
 */
package com.valrario.globalapp.ui.launcher.login.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.valrario.globalapp.R;
import com.valrario.globalapp.component.spellsort.BladeView;
import com.valrario.globalapp.component.spellsort.CharacterParser;
import com.valrario.globalapp.component.spellsort.MySectionIndexer;
import com.valrario.globalapp.component.view.edittext.ClearableEditText;
import com.valrario.globalapp.component.view.listview.PinnedHeaderListView;
import com.valrario.globalapp.service.launcher.countryno.MySaxHandler;
import com.valrario.globalapp.transport.http.model.response.launcher.login.Country;
import com.valrario.globalapp.ui.base.BaseActivity;
import com.valrario.globalapp.ui.base.fragment.BaseFragment;
import com.valrario.globalapp.ui.launcher.login.CountryListAdapter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CountryNoFragment extends BaseFragment {
	
	private ClearableEditText mEditText;
	private PinnedHeaderListView mListView;
	/**
	 * Full parsed list, filled in place by the SAX handler. Filtering reads it, and when the
	 * search is empty it is sorted in place and shown again.
	 */
	private ArrayList<Country> mCountryList = new ArrayList<Country>();
	/**
	 * Rows currently shown. Item clicks index into it, so it must be the same list the current
	 * adapter holds.
	 */
	private List<Country> mFilterDataList;
	private CountryListAdapter mAdapter;
	private CharacterParser mCharacterParser;
	private PinyinComparator mPinyinComparator;
	private MySectionIndexer mIndexer;
	/**
	 * Letter order shared by the letter bar, sections and counts, so index i in each means the
	 * same letter.
	 */
	private static final String ALL_CHARACTER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private String[] sections = new String[] { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" }; //字母表
	/**
	 * Number of countries per letter, with the same length and order as sections; rebuilt on every
	 * filter.
	 */
	private int[] counts;
	private String TAG = CountryNoFragment.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_country_no, root, false);
		return mRootView;
	}

	@Override
	protected void initView() {
		mEditText = (ClearableEditText) mRootView.findViewById(R.id.search_edittext);
		mEditText.setTextWather(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				filterData(s.toString());
			}
		});
		
		mListView = (PinnedHeaderListView) mRootView.findViewById(R.id.mListView);
		BladeView letterListView = (BladeView) mRootView.findViewById(R.id.mLetterListView);
		letterListView.setOnItemClickListener(new BladeView.OnLetterClickListener() {
			
			@Override
			public void onLetterClick(String s) {
				if (s != null) {
					// Maps the tapped letter to its section, e.g. "J" gives 9, matching
					// sections[9]. A letter not in ALL_CHARACTER gives -1.
					int section = ALL_CHARACTER.indexOf(s); // 得到所在的字符所在的的索引
					int position = mIndexer.getPositionForSection(section);
					Log.i(TAG, "s:" + s + ",section:" + section + ",position:" + position);
					
					// 集合中有的字母 才会进行下一步处理
					if (position != -1) {
						mListView.setSelection(position);
					}
				}
			}
		});
		
		// 为listview设置监听
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mFilterDataList, the list the current adapter was built
				// from, so a click after filtering returns the country that is shown.
				Country country = mFilterDataList.get(position);
				Intent intent = new Intent();
				intent.putExtra("distinct_no", country.getCountryNo());
				mWeakActivity.get().setResult(BaseActivity.RESULT_CANCELED, intent);
				mWeakActivity.get().finish();
			}
		});
	}

	@Override
	protected void initData() {
		mCharacterParser = CharacterParser.getInstance();
		mPinyinComparator = new PinyinComparator();
		
		getCountryList(); // 获取国家列表
		mFilterDataList = mCountryList; 
		
		counts = new int[sections.length];
		
		// Each country adds one to its sort key's letter. For example, keys A, A and C give
		// counts[0]=2 and counts[2]=1, and the indexer is built from these counts.
		for(Country country: mCountryList) {
			int index = ALL_CHARACTER.indexOf(country.getSortKey());
			counts[index] ++ ;
		}
		
		mIndexer = new MySectionIndexer(sections, counts);
				
		// The adapter gets the same list and indexer, and also acts as the scroll listener so the
		// pinned header follows scrolling.
		mAdapter = new CountryListAdapter(mCountryList, mIndexer, mWeakActivity.get());
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(mAdapter);
		// The floating header is inflated from list_group_item; configurePinnedHeader later writes
		// the section letter into its group_title.
		mListView.setPinnedHeaderView(LayoutInflater.from(mWeakActivity.get()).inflate(R.layout.list_group_item, mListView, false));
	}
	
	/**
	 * 从 country.xml 读取国家列表
	 */
	private void getCountryList() {
		// The handler fills mCountryList in place. Any parse or I/O failure is only logged,
		// leaving the list partial or empty. The asset stream is closed either way.
		try (InputStream inputStream = mWeakActivity.get().getAssets().open("country.xml")) {
			InputSource in = new InputSource(inputStream);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			MySaxHandler handler = new MySaxHandler(mCountryList);
			reader.setContentHandler(handler);
			reader.parse(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		mFilterDataList = new ArrayList<Country>();
		// An empty search shows the full list again. Otherwise a country matches when its name
		// contains the text, or when the CharacterParser conversion of its name starts with it;
		// both checks are case-sensitive.
		if (TextUtils.isEmpty(filterStr)) {
			mFilterDataList = mCountryList;
		} else {
			mFilterDataList.clear();
			for (Country country : mCountryList) {
				String countryName = country.getCountryName();
				if (countryName.indexOf(filterStr) != -1 || mCharacterParser.convert(countryName).startsWith(filterStr)) {
					mFilterDataList.add(country);
				}
			}
		}
		
		// 根据a-z进行排序
		Collections.sort(mFilterDataList, mPinyinComparator);
		// Collections.sort is stable, so countries sharing a sort key keep their relative order.
		// The sections are counted again for the shown list, so headers and letters match it.
		counts = new int[sections.length];
		for (Country country : mFilterDataList) {
			counts[ALL_CHARACTER.indexOf(country.getSortKey())]++;
		}
		mIndexer = new MySectionIndexer(sections, counts);
		// A new adapter is built because CountryListAdapter takes its indexer only in the
		// constructor. The scroll listener is moved to it so it drives the pinned header.
		mAdapter = new CountryListAdapter(mFilterDataList, mIndexer, mWeakActivity.get());
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(mAdapter);
	}
	
	/**
	 * Orders countries by comparing their sort key strings with String.compareTo, which is
	 * case-sensitive and goes char by char; a null sort key throws.
	 */
	private class PinyinComparator implements Comparator {

		@Override
		public int compare(Object o1, Object o2) {
			Country country1 = (Country) o1;
			Country country2 = (Country) o2;
			return compareBySortKey(country1, country2);
		}
		
		public int compareBySortKey(Country country1, Country country2) {
			String sortKey1 = country1.getSortKey();
			String sortKey2 = country2.getSortKey();
			return sortKey1.compareTo(sortKey2);
		}
	}

}
