/*
 * Writes a cloud card file and builds a ResultExpandableListAdapter over one junk card. It checks
 * the wizard card the adapter adds: its place after the junk card, its posid, how many of the
 * file's cards its gallery shows, and what a tap starts. Other tests check that a card with an
 * empty actionParam starts nothing, and that a page opened with FROM_MAIN and true gets no wizard
 * card.
 */
package com.alterel.ui.resultpage.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Gallery;

import com.alterel.common.UrlParamBuilder;
import com.alterel.functionactivity.JunkManagerActivity;
import com.alterel.ui.resultpage.ResultPadInfo;
import com.alterel.ui.resultpage.item.BottomItem;
import com.alterel.ui.resultpage.item.wizard.CMWizardData;
import com.ixvatra.security.update.updateitem.ItemCMWizardReqVer;
import com.speed.booster.cn.R;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResultExpandableListAdapterTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** The card file is read at most every three hours per process, so each test starts afresh. */
	@Before
	public void freshWizardData() throws Exception {
		// Nulling the static mInstance makes the next use read the file again.
		Field f = CMWizardData.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		f.set(null, null);
	}

	private static String card(int source, int id) {
		// One card as JSON: source as a one-element array, contentID, title "t" plus the id, empty
		// showParam and imgArray, actionType 1, and an actionParam with functionID "1".
		return "{\"source\":[" + source + "],\"contentID\":" + id + ",\"title\":\"t" + id
				+ "\",\"showParam\":[],\"imgArray\":[],\"actionType\":1,\"actionParam\":{\"functionID\":\"1\"}}";
	}

	private static List<ItemGroup> junkGroup() {
		ItemGroup group = new ItemGroup();
		// Type 3 with one junk child; every test builds its adapter from this single group.
		group.type(3);
		group.addChild(ShowJunkOrSpeed.createJunk());
		return Collections.singletonList(group);
	}

	@Test
	public void thePagesCloudCardComesLastAndRunsItsAction() throws Exception {
		File file = new File(ItemCMWizardReqVer.getPath());
		file.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(file)) {
			// The file's lang is the current language parameter, and it holds two cards with
			// sources 1 and 2.
			w.write("{\"lang\":\"" + UrlParamBuilder.getCMLanguageParam(ctx) + "\",\"wizarddata\":["
					+ card(1, 7) + "," + card(2, 8) + "],\"surveydata\":[]}");
		}
		ResultExpandableListAdapter adapter = new ResultExpandableListAdapter(ctx, junkGroup(),
				ResultPadInfo.FROM_JUNK_STAND, false);
		// 2 counts the junk card and the wizard card.
		assertEquals(2, adapter.card_num());
		BottomItem wizard = adapter.getChild(0, 1);
		assertSame(adapter.getCmWizardItem(), wizard);
		assertEquals(1100, wizard.posid);

		View row = wizard.getView(LayoutInflater.from(ctx), null);
		Gallery gallery = row.findViewById(R.id.wizard_gallery);
		// Only one of the two cards appears in the gallery for a junk-standard page.
		assertEquals(1, gallery.getAdapter().getCount());
		gallery.performItemClick(gallery.getAdapter().getView(0, null, gallery), 0, 0);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(JunkManagerActivity.class.getName(), next.getComponent().getClassName());
		// The tap starts JunkManagerActivity with from-type 21, read as a byte extra.
		assertEquals(21, next.getByteExtra(JunkManagerActivity.FROM_TYPE, (byte) 0));

		// 1305 removes the junk card: here the count drops from 2 to 1, and in the last test the
		// page's only group goes.
		adapter.removeItem(1305);
		assertEquals(1, adapter.card_num());
	}

	@Test
	public void aJumpCardWithoutFunctionIdOpensNothing() throws Exception {
		File file = new File(ItemCMWizardReqVer.getPath());
		file.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(file)) {
			// Replacing actionParam with an empty object leaves the card without a functionID.
			w.write("{\"lang\":\"" + UrlParamBuilder.getCMLanguageParam(ctx) + "\",\"wizarddata\":["
					+ card(1, 7).replace("{\"functionID\":\"1\"}", "{}") + "],\"surveydata\":[]}");
		}
		ResultExpandableListAdapter adapter = new ResultExpandableListAdapter(ctx, junkGroup(),
				ResultPadInfo.FROM_JUNK_STAND, false);
		View row = adapter.getCmWizardItem().getView(LayoutInflater.from(ctx), null);
		Gallery gallery = row.findViewById(R.id.wizard_gallery);
		gallery.performItemClick(gallery.getAdapter().getView(0, null, gallery), 0, 0);
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aPageWithoutCloudCardsGetsNone() {
		ResultExpandableListAdapter adapter = new ResultExpandableListAdapter(ctx, junkGroup(),
				ResultPadInfo.FROM_MAIN, true);
		// With FROM_MAIN and true, the page holds only the junk card.
		assertEquals(1, adapter.card_num());
		assertEquals(null, adapter.getCmWizardItem());
		adapter.removeItem(1305);
		assertEquals(0, adapter.getGroupCount());
	}
}
