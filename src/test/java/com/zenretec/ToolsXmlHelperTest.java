/*
 * Checks XmlHelper against sample answers. getObject returns a string or fills one entity from the
 * first element with the given tag, and getList fills one entity per matching element.
 * parseXmlWithDom turns each matching element into a page of label/value rows, and a missing tag
 * gives null. These cover both the conditions answer and the ticket answer.
 */
package com.zenretec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zenretec.member.HidSub;
import com.zenretec.member.MorInfo;
import com.zenretec.member.OptEntity;
import com.zenretec.member.RootEntity;
import com.zenretec.tool.XmlHelper;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** tool.XmlHelper maps the lookup service's XML answers onto the member.* entities by tag name. */
@RunWith(KsbTestRunner.class)
public class ToolsXmlHelperTest {
    /**
     * The single shared instance from getInstance, used by both tests.
     */
    private final XmlHelper x = XmlHelper.getInstance();

    @Test
    public void conditionsAnswerGivesOptionAndHiddenFields() {
        String xml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><root><Sub><SelName>考试</SelName>"
                + "<SelOpt><OptShowName>2026年上半年</OptShowName><OptValue>2026A</OptValue></SelOpt></Sub>"
                + "<HidSub><SubName>h1</SubName><SubValue>v1</SubValue></HidSub>"
                + "<HidSub><SubName>h2</SubName><SubValue>v2</SubValue></HidSub></root>";
        // A successful answer has no ErrInfo tag and gives null. The last assertion shows an error
        // answer giving its text instead.
        assertNull(x.getObject(String.class, xml, "ErrInfo"));
        assertEquals("考试", x.getObject(String.class, xml, "SelName"));
        // SelOpt is read into an OptEntity whose fields come from the child tags OptShowName and
        // OptValue.
        assertEquals("2026A", x.getObject(OptEntity.class, xml, "SelOpt").getOptValue());
        List<HidSub> hid = x.getList(HidSub.class, xml, "HidSub");
        // The returned list accepts add, so it is mutable: two parsed rows plus the one added make
        // 3.
        hid.add(new HidSub());
        assertEquals(3, hid.size());
        assertEquals("v2", hid.get(1).getSubValue());
        assertEquals("未找到考生", x.getObject(String.class, "<root><ErrInfo>未找到考生</ErrInfo></root>", "ErrInfo"));
    }

    @Test
    public void ticketAnswerGivesInfoRowsAndOnePagePerSubject() {
        String xml = "<root><Cert></Cert><MorInfo><ShowName>姓名</ShowName><ShowValue>张三</ShowValue></MorInfo>"
                + "<ExamPlan><ShowName>考试科目</ShowName><ShowValue>综合</ShowValue><ShowName>考室号</ShowName><ShowValue>12</ShowValue></ExamPlan>"
                + "<ExamPlan><ShowName>考试科目</ShowName><ShowValue>申论</ShowValue></ExamPlan></root>";
        // An empty Cert element maps to the empty string, not null.
        assertEquals("", x.getObject(RootEntity.class, xml, "root").getCert());
        List<MorInfo> info = x.getList(MorInfo.class, xml, "MorInfo");
        assertEquals(1, info.size());
        assertEquals("张三", info.get(0).getShowValue());
        ArrayList<ArrayList<HashMap<String, Object>>> pages = x.parseXmlWithDom(xml, "ExamPlan");
        assertEquals(2, pages.size());
        // Inside one ExamPlan, ShowName/ShowValue pairs become rows in order, so the second pair
        // (考室号, 12) is row 1 of page 0.
        assertEquals("考室号", pages.get(0).get(1).get("label"));
        assertEquals("12", pages.get(0).get(1).get("value"));
        // The second ExamPlan element becomes page 1, with a single row.
        assertEquals("申论", pages.get(1).get(0).get("value"));
    }
}
