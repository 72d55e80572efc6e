/*
 * Drives evidence recording through the UI for a learner and a trainer and checks what reached the
 * server through server.evidenceRecords(). It also tests the parsers, database row mappers and
 * list adapters the evidence screens use. The UI tests find controls by their visible text, pick
 * list sections in the action bar and use the context menu of the first list row. Offline cases
 * stop the server before an action, so the section an item lands in shows how the failure was
 * handled.
 */
package com.bririlor.android.handset.activities.evidence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bririlor.android.handset.JobTest;
import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.WrapperActivity_;
import com.bririlor.android.handset.controller.response.IndexCourseTemplateResponseVO;
import com.bririlor.android.handset.controller.response.IndexEvidenceTypeResponseVO;
import com.bririlor.android.handset.vo.CourseNodeVO;
import com.bririlor.android.handset.vo.EvidenceTypeVO;
import com.bririlor.android.handset.vo.EvidenceVO;
import com.bririlor.android.handset.vo.courseTemplate.ChapterVO;
import com.bririlor.android.handset.vo.courseTemplate.CriteriaVO;
import com.bririlor.android.handset.vo.courseTemplate.ElementVO;
import com.bririlor.android.handset.vo.courseTemplate.UnitVO;
import com.bririlor.android.handset.vo.user.IdentityVO;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class EvidenceTest extends JobTest {

	/** Taps the view showing this text (a checkbox, or a row of a list). */
	private void tap(String text) {
		// Searches the top activity's whole window depth first, so the first view in tree order
		// whose text equals this text exactly is used.
		View view = find(host.top().getWindow().getDecorView(), text);
		if (view == null)
			throw new AssertionError("no '" + text + "' on " + host.top().getClass().getSimpleName());
		View row = (View) view.getParent();
		// A TextView that takes no click but sits in a row of an AdapterView stands for that row.
		// The list gets an item click for the row's position and id, as a tap on the row would
		// give. Anything else, such as a checkbox, is clicked itself.
		if (!view.isClickable() && row.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) row.getParent();
			int position = list.getPositionForView(row);
			list.performItemClick(row, position, list.getItemIdAtPosition(position));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the next frame lays it out
		} else {
			view.performClick();
		}
		host.settle();
	}

	/**
	 * Returns null when nothing matches. The loop condition ends at once for views that are not
	 * ViewGroups, so leaves need no separate check.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	private void type(int id, String text) {
		host.<EditText>view(id).setText(text);
	}

	/** The titles in one section of the evidence list: 0 new, 1 upload failed, 2 uploaded. */
	private List<String> section(int section) {
		// Switching the action bar item reloads the list. Titles come from the adapter, so rows
		// not laid out on screen still count.
		host.top(EvidenceListActivity_.class).getSupportActionBar().setSelectedNavigationItem(section);
		host.settle();
		ListView list = host.view(android.R.id.list);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(((EvidenceVO) list.getAdapter().getItem(i)).getTitle());
		return titles;
	}

	/** Long-presses the first row of the list and picks an item of its context menu. */
	private void contextMenu(String item) {
		ListView list = host.view(android.R.id.list);
		list.getChildAt(0).performLongClick();
		// The long press opens the context menu as an AlertDialog with a list. Each item whose
		// text equals item is clicked by position, which also serves as id.
		ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (item.equals(menu.getAdapter().getItem(i).toString()))
				menu.performItemClick(null, i, i);
		host.settle();
	}

	@Test
	public void aLearnerRecordsEvidenceWithAFileAndKeepsDrafts() throws Exception {
		login("learner1", "learner123", "demo-centre");
		// Calls the drawer handler directly with row 1 instead of tapping, then settle waits for
		// the evidence list.
		host.top(WrapperActivity_.class).onNavigationDrawerItemSelected(1);
		host.settle();
		host.menu(R.id.menu_new_evidence);
		File png = pickPicture();
		// A width of 40 matches the PNG pickPicture wrote, so the preview shows the picked file.
		assertEquals(40, ((BitmapDrawable) host.<ImageView>view(R.id.evidence_upload_evidence).getDrawable()).getBitmap().getWidth());

		host.click(R.id.evidence_type_value);
		// Both types end up ticked; the send below carries them as 1,3.
		tap("Photo");
		tap("Document");
		host.back();
		host.click(R.id.evidence_criteria_value);
		assertTrue(find(host.top().getWindow().getDecorView(), "Working safely") != null);
		tap("Greet customers");
		tap("Greet customers politely and promptly");
		tap("Identify what the customer needs");
		host.back();
		// The field reads A 1.1 once for each of the two ticked criteria, while refNodes carries a
		// single node and szTrainerTicks holds 1,1.
		assertEquals("A 1.1, A 1.1", host.<TextView>view(R.id.evidence_criteria_value).getText().toString());

		type(R.id.evidence_description, "The display I set up");
		host.menu(R.id.menu_item_compose);
		host.top(EvidenceActivity_.class);
		// With no title, compose stays on the form and shows a toast. Nothing is sent, so record 0
		// below comes from the second compose.
		assertEquals("Please enter a title.", ShadowToast.getTextOfLatestToast());
		type(R.id.evidence_title, "Till display");
		host.menu(R.id.menu_item_compose);

		Map<String, String> sent = server.evidenceRecords().get(0);
		assertEquals("CreateEvidence", sent.get("method"));
		assertEquals("Till display", sent.get("szEvidenceTitle"));
		assertEquals("The display I set up", sent.get("szDescription"));
		assertEquals("1,3", sent.get("szEvidenceTypes"));
		assertEquals("f6000000-0000-4000-8000-000000000001", sent.get("refNodes"));
		assertTrue(sent.get("xmlCrossRefElementsData").contains("<szTrainerTicks>1,1</szTrainerTicks>"));
		assertEquals("till.png", sent.get("szFileName"));
		// The server recorded the upload's path under file, and its bytes must equal the picked
		// PNG.
		assertArrayEquals(Files.readAllBytes(png.toPath()), Files.readAllBytes(new File(sent.get("file")).toPath()));
		// After a successful send the item is under section 2, uploaded, and not under 0, new.
		assertEquals(Arrays.asList(), section(0));
		assertEquals(Arrays.asList("Till display"), section(2));

		// A draft: Back keeps it under "new"; it reopens for editing and can be discarded.
		host.menu(R.id.menu_new_evidence);
		type(R.id.evidence_title, "Shelf photo");
		host.back();
		assertEquals(Arrays.asList("Shelf photo"), section(0));
		contextMenu("Open");
		assertEquals("Shelf photo", host.<EditText>view(R.id.evidence_title).getText().toString());
		type(R.id.evidence_title, "Shelf photo, aisle 3");
		host.back();
		assertEquals(Arrays.asList("Shelf photo, aisle 3"), section(0));
		contextMenu("Open");
		host.menu(R.id.menu_item_discard);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		assertEquals(Arrays.asList(), section(0));
		// Still 1 record: keeping, editing and discarding the draft sent nothing.
		assertEquals(1, server.evidenceRecords().size());
	}

	@Test
	public void aTrainerRecordsAnObservationAndAFailedSendIsListedAsFailed() throws Exception {
		login("trainer", "trainer123", "demo-centre");
		host.top(WrapperActivity_.class).onNavigationDrawerItemSelected(1);
		host.settle();
		ListView learners = host.view(android.R.id.list);
		// Finds Lena by forename, so the order of the learner list doesn't matter.
		int lena = 0;
		while (!"Lena".equals(((IdentityVO) learners.getAdapter().getItem(lena)).getSzForename()))
			lena++;
		host.row(android.R.id.list, lena);
		host.row(R.id.home_nav_list, 1); // Observations
		host.menu(R.id.menu_new_evidence);
		// Observations have no multimedia part: the wrapper is GONE, and the record below has no
		// file.
		assertEquals(View.GONE, host.view(R.id.multimedia_wrapper).getVisibility());
		type(R.id.evidence_title, "Observed at the till");
		type(R.id.evidence_description, "Served three customers");
		type(R.id.observation_comments, "Good eye contact");
		host.click(R.id.evidence_criteria_value);
		tap("Give information");
		tap("Give accurate information about products");
		host.back();
		host.menu(R.id.menu_item_compose);

		Map<String, String> sent = server.evidenceRecords().get(0);
		assertEquals("CreateObservation", sent.get("method"));
		assertEquals("Observed at the till", sent.get("szName"));
		assertEquals("Good eye contact", sent.get("szObservation"));
		assertEquals("f6000000-0000-4000-8000-000000000002", sent.get("refNodes"));
		assertEquals(null, sent.get("file"));
		assertEquals(Arrays.asList("Observed at the till"), section(2));

		// A send that gets no answer is listed as failed, not as uploaded.
		host.menu(R.id.menu_new_evidence);
		type(R.id.evidence_title, "Second visit");
		type(R.id.evidence_description, "Handled a complaint");
		type(R.id.observation_comments, "Stayed calm");
		// Stopping the server just before compose makes the send fail. The item must then be in
		// section 1, with section 2 unchanged.
		server.stop();
		host.menu(R.id.menu_item_compose);
		assertEquals(Arrays.asList("Second visit"), section(1));
		assertEquals(Arrays.asList("Observed at the till"), section(2));

		// The learner's evidence list holds no observation.
		host.back();
		host.row(R.id.home_nav_list, 2); // Evidence
		// Back on the learner's menu, the Evidence list's failed section is empty, so the failed
		// observation is not listed with evidence.
		assertEquals(Arrays.asList(), section(1));
	}

	@Test
	public void anEvidenceTypeReplyListsItsTypes() throws Exception {
		// fromXMLIs returns a base type, cast here. The types come in document order, so index 1
		// is Document.
		IndexEvidenceTypeResponseVO reply = (IndexEvidenceTypeResponseVO) IndexEvidenceTypeResponseVO.fromXMLIs(new ByteArrayInputStream(
				("<response><success>true</success><evidencetypes><evidencetype><intType>1</intType><szName>Photo</szName>"
						+ "<szShortName>PH</szShortName></evidencetype><evidencetype><intType>3</intType><szName>Document</szName>"
						+ "<szShortName>DO</szShortName></evidencetype></evidencetypes></response>").getBytes("UTF-8")));
		assertTrue(reply.isSuccessful());
		assertEquals(2, reply.getEvidencetypeslist().size());
		assertEquals("Document", reply.getEvidencetypeslist().get(1).getSzName());
	}

	@Test
	public void withoutTheServiceTheNewEvidenceScreenStillOpens() {
		login("learner1", "learner123", "demo-centre");
		host.top(WrapperActivity_.class).onNavigationDrawerItemSelected(1);
		host.settle();
		// Stopped after login, so the criteria screen opens with zero groups, and Back still
		// returns to the form.
		server.stop();
		host.menu(R.id.menu_new_evidence);
		host.click(R.id.evidence_criteria_value);
		assertEquals(0, host.top(EvidenceCriteriaListActivity_.class).listView.getExpandableListAdapter().getGroupCount());
		host.back();
		host.top(EvidenceActivity_.class);
	}

	@Test
	public void evidenceTypesAndCourseNodesAreReadWhole() throws Exception {
		// A field the app does not know comes first.
		EvidenceTypeVO type = EvidenceTypeVO.fromXMLParser(parser("<evidencetype><szCode>PH</szCode>"
				+ "<intType>3</intType><szName>Photo</szName><szShortName>P</szShortName></evidencetype>"));
		// intType is read as the number 3, after the unknown szCode has been stepped over.
		assertEquals(3, type.getIntType());
		assertEquals("Photo", type.getSzName());
		assertEquals("P", type.getSzShortName());
		// A stored 1 must read as true.
		assertTrue(CourseNodeVO.fromXMLParser(parser("<node><blnEnableReleaseRecall>1</blnEnableReleaseRecall></node>"))
				.getEnableReleaseRecall());
	}

	@Test
	public void aCourseTemplateIsReadInAnyLayout() throws Exception {
		// Indented, tags without attributes, a unit field the app does not keep, and an answer
		// field after the template.
		String xml = "<response><courseTemplate>\n"
				+ " <chapter><szchapterlabel>A</szchapterlabel>\n"
				+ "  <unit><intunit>1</intunit><blnReleasedToCandidate>0</blnReleasedToCandidate>\n"
				+ "   <blnEnableReleaseRecall>1</blnEnableReleaseRecall>\n"
				+ "   <elements><element><intelement>2</intelement>\n"
				+ "    <properties>\n     <property>x</property>\n    </properties>\n"
				+ "    <szelementname>Greets customers</szelementname></element></elements>\n"
				+ "  </unit>\n"
				+ " </chapter>\n"
				+ "</courseTemplate><success>true</success></response>";
		// Whitespace text between tags, the nested properties block and success after the template
		// must all be passed over or read. The unit and element numbers come back as the strings 1
		// and 2.
		IndexCourseTemplateResponseVO response = IndexCourseTemplateResponseVO
				.fromXMLIsNew(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		assertTrue(response.isSuccessful());
		ChapterVO chapter = response.getCourseTemplate().getChapterList().iterator().next();
		assertEquals("A", chapter.getSzchapterlabel());
		UnitVO unit = chapter.getListOfUnits().iterator().next();
		assertEquals("1", unit.getIntunit());
		assertTrue(unit.isBlnEnableReleaseRecall());
		ElementVO element = unit.getListOfElements().iterator().next();
		assertEquals("2", element.getIntelement());
		assertEquals("Greets customers", element.getSzelementname());
	}

	@Test
	public void criteriaAndUnitRowsMapFromTheDatabase() throws Exception {
		// A header without criteria, reached through the LEFT JOIN, maps to a row no header takes.
		assertEquals(-1, CriteriaVO.RawRowMapper().mapRow(new String[4], new String[4]).getOwnerId());
		// The flags are stored as 1 and 0.
		UnitVO unit = UnitVO.RawRowMapper().mapRow(new String[7], new String[] {"u1", "Customer care", "3", "1", "4", "1", "1"});
		assertTrue(unit.isBlnMandatory());
		assertTrue(unit.isBlnEnableReleaseRecall());
	}

	@Test
	public void listRowsReusedForAnotherItemShowThatItem() {
		// An evidence row that showed the queued icon, reused for an uploaded item, hides it.
		EvidenceVO queued = new EvidenceVO();
		queued.setTitle("Shelf photo");
		EvidenceVO uploaded = new EvidenceVO();
		uploaded.setTitle("Till display");
		uploaded.setUuidEvidence("f7000000-0000-4000-8000-000000000001");
		EvidenceListAdapter evidence = new EvidenceListAdapter(host.top(), R.layout.evidence_list_item, Arrays.asList(queued, uploaded));
		View row = evidence.getView(0, null, null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.queuedIcon).getVisibility());
		assertEquals(View.GONE, evidence.getView(1, row, null).findViewById(R.id.queuedIcon).getVisibility());

		// In a chapter where one element has no criteria, that element's checkbox row, reused for
		// an element with criteria, makes way for a criteria list.
		login("learner1", "learner123", "demo-centre");
		// Login, drawer row 1 and a new evidence form lead to the criteria screen, whose adapter
		// is then driven directly.
		drawer(1);
		host.menu(R.id.menu_new_evidence);
		host.click(R.id.evidence_criteria_value);
		EvidenceCriteriaListActivity_ screen = host.top(EvidenceCriteriaListActivity_.class);
		ElementVO greet = screen.listViewContent.get(0).getListOfUnits().iterator().next().getListOfElements().iterator().next();
		// Child 0 now has no criteria, so it renders as a checkbox row. Passing that row as
		// convertView for child 1 must give a new SecondaryExpandableListView.
		greet.setListOfElementDetails(null); // as the database gives an element without criteria
		ExpandableListAdapter criteria = screen.listView.getExpandableListAdapter();
		View checkboxRow = criteria.getChildView(0, 0, false, null, screen.listView);
		assertTrue(criteria.getChildView(0, 1, false, checkboxRow, screen.listView) instanceof SecondaryExpandableListView);
	}

	@Test
	public void aPhotoTakenWhereNoFileCanBeMadeLeavesTheFormWithoutAFile() throws Exception {
		// The pictures folder has a file where the app's own folder would go.
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		pictures.mkdirs();
		// createNewFile leaves an empty file named LA_evidence, so a folder of that name can't be
		// made there.
		new File(pictures, "LA_evidence").createNewFile();
		login("learner1", "learner123", "demo-centre");
		drawer(1);
		host.menu(R.id.menu_new_evidence);
		host.click(R.id.picture_pick_image);
		// The camera answers RESULT_OK with no data. With no file made, compose must refuse with
		// the choose-a-file toast and stay on the form.
		host.answer(Activity.RESULT_OK, null);
		type(R.id.evidence_title, "Till display");
		type(R.id.evidence_description, "Photo not kept");
		host.menu(R.id.menu_item_compose);
		host.top(EvidenceActivity_.class);
		assertEquals("Please choose a file.", ShadowToast.getTextOfLatestToast());
	}
}
