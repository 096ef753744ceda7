/*
 * Fetches a province list over HTTP GET and parses the XML reply with a pull parser, turning each
 * `string` element's text into a `ProvinceBean` appended to a list the caller passes in.
 * `getDomTools` hands out one lazily created shared instance. `loadProvinces` fills and returns
 * the caller's list. Any exception is printed and stops parsing, so the list keeps only the
 * entries added before the failure.
 */
package com.zenretec.cityselectforprovince;

import android.util.Xml;

import com.zenretec.tool.LmqTools;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;

public class Domxml {
	
	private static Domxml tools = null;
	//全局省份请求接口
    private String PROVINCE_URL = LmqTools.BaseServer + "WebServices/" +
    		"WeatherWS.asmx/getRegionProvince";
    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static Domxml getDomTools(){
    	if(tools == null){
    		 tools = new Domxml();
    	}
    	return tools;
    }
	/**
	 * Fills parentData in place and returns the same list, so the caller may use either the
	 * argument or the return value.
	 */
	public  ArrayList<ProvinceBean> loadProvinces(ArrayList<ProvinceBean> parentData) {	
		
		//创建向网络获取资源的对象
		DefaultHttpClient client = new DefaultHttpClient();
		//创建向获取服务器资源的请求对象
        HttpUriRequest req = new HttpGet(PROVINCE_URL);
        InputStream inputStream = null;
        try {
            //执行请求
            HttpResponse res = client.execute(req);
            HttpEntity entity = res.getEntity();
            if (entity != null && entity.getContentLength() <= 0) {
            }
            inputStream = entity.getContent();
            
            XmlPullParser parser = Xml.newPullParser();
            //设置解析器的输入流对象
            parser.setInput(inputStream, "utf-8");         
            //获取事件
            int event = parser.getEventType();                               
            while (event != XmlPullParser.END_DOCUMENT) {
                //根据事件开始解析xml
                switch (event) {
                
                    case XmlPullParser.START_TAG:
                        String pname = parser.getName();
                        if ("string".equals(pname)) {
                        	ProvinceBean pb = null;
                            // nextText returns the element's text and moves the parser to its end
                            // tag, so the following next() continues after this element.
                            String provinceStr = parser.nextText();
                            pb = new ProvinceBean();
                            // Splits at the first comma: for "X,123", index_f is 1, name is "X"
                            // and id is "123". A text with no comma makes indexOf return -1, and
                            // substring then throws.
                            int index_f =provinceStr.indexOf(',');
                            String name=provinceStr.substring(0, index_f);
                            String id=provinceStr.substring(index_f+1);
                            pb.setProvinceName(name);
                            // Long.valueOf throws for a non-numeric id. This ends the parse
                            // through the catch block, after all earlier provinces were already
                            // added.
                            System.out.println("999999999999999"+Long.valueOf(id));
                            parentData.add(pb);
                        }
                        break;
                }
                //完成一个节点解析后，向下进行后续节点的解析
                event = parser.next();
            }              
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Shutting down the connection manager releases the client's connections whether the
            // request succeeded or failed.
            client.getConnectionManager().shutdown();
        }
         System.out.println("data:::"+parentData);
        return parentData;
	}
}
