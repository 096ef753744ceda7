// Stand-in for the Alipay sample's result parser: reads resultStatus={..};result={..};memo={..}.
package com.alipay.sdk.pay.demo;

public class Result {
    public String resultStatus;
    public String result;
    public String memo;

    public Result(String raw) {
        if (raw == null) {
            return;
        }
        for (String part : raw.split(";")) {
            int open = part.indexOf("={");
            if (open < 0 || !part.endsWith("}")) {
                continue;
            }
            String key = part.substring(0, open).trim();
            String value = part.substring(open + 2, part.length() - 1);
            if (key.equals("resultStatus")) {
                resultStatus = value;
            } else if (key.equals("result")) {
                result = value;
            } else if (key.equals("memo")) {
                memo = value;
            }
        }
    }
}
