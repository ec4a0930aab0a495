/*
 * Checks UMengPush aliases and tags. Before umengPushInit, every call must survive a missing push
 * agent. After init, an alias is kept in the push preferences under alias_<type>, and tags go to
 * the agent's TagManager.
 */
package com.renvanex.sgs.umpush;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.message.TagManager;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UMengPushTest {
	@Test
	public void aliasesAndTags() {
		Context app = RuntimeEnvironment.getApplication();
		UMengPush p = UMengPush.getInstace();
		// Cleared so the singleton looks uninitialised even if another test has already run init.
		UMengPush.mPushAgent = null;
		// Before umengPushInit each call only prints its exception.
		p.addAliasType("alice", "vip");
		p.addUmTag("vip");
		p.removeAliasType("alice", "vip");
		p.resetUmTag();
		p.listUmTag();
		p.umengPushInit(app);
		SharedPreferences prefs = app.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
		// Init itself writes exactly one preference.
		assertEquals(1, prefs.getAll().size());
		p.addAliasType("alice", "vip");
		p.addUmTag("vip");
		p.addUmTag("new");
		TagManager tags = UMengPush.mPushAgent.getTagManager();
		assertEquals("alice", prefs.getString("alias_vip", null));
		assertEquals(new HashSet<>(Arrays.asList("vip", "new")), new HashSet<>(tags.list()));
		p.removeAliasType("alice", "vip");
		assertNull(prefs.getString("alias_vip", null));
		// Removing the alias also drops the tag of the same name.
		assertEquals(Arrays.asList("new"), tags.list());
		p.resetUmTag();
		assertTrue(tags.list().isEmpty());
	}
}
