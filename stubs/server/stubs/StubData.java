/*
 * 대체물(stand-in): 회사 SOAP 서버의 자료와 업무 처리. stubs/schema.sql, seed.sql 을 H2 메모리 DB 에 올리고
 * 앱이 부르는 프로시저와 JSON 메소드를 파라미터 SQL 로 처리한다.
 */
package stubs;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Year;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubData
{
    static final String NO = "<rtn>NO</rtn>";
    static final String YES = "<rtn>YES</rtn>";
    private static final Pattern CALL = Pattern.compile("^\\s*(\\w+)\\s*(.*)$", Pattern.DOTALL);
    private static final Pattern ARG = Pattern.compile("'((?:[^']|'')*)'");

    final Connection db;

    StubData() throws SQLException
    {
        db = DriverManager.getConnection("jdbc:h2:mem:sellcontract;DB_CLOSE_DELAY=-1;DATABASE_TO_UPPER=FALSE");
        reset();
    }

    /** 기본 자료로 되돌린다 */
    public synchronized void reset() throws SQLException
    {
        try (Statement st = db.createStatement()) {
            st.execute("DROP ALL OBJECTS");
            st.execute("RUNSCRIPT FROM 'classpath:/stubs/schema.sql' CHARSET 'UTF-8'");
            st.execute("RUNSCRIPT FROM 'classpath:/stubs/seed.sql' CHARSET 'UTF-8'");
        }
    }

    /** Procedure_List01 / Procedure_Execute01 의 sQuery: 프로시저 이름과 따옴표 인자 */
    synchronized String procedure(String sQuery) throws SQLException
    {
        Matcher call = CALL.matcher(sQuery);
        if (!call.matches()) {
            return NO;
        }
        List<String> a = new ArrayList<>();
        Matcher arg = ARG.matcher(call.group(2));
        while (arg.find()) {
            a.add(arg.group(1).replace("''", "'"));
        }
        switch (call.group(1)) {
            case "ps_GetVersion":
                return rows("SELECT sPackageName, sPackageVersion FROM app_version WHERE sPackageName = ?", a.get(0));
            case "ps_LoginQR1":
                return login(a.get(0), a.get(2));
            case "ps_GetCarExist":
                return rows("SELECT c.sCarProductCode, s.sStoreName FROM car c JOIN users u ON u.sUserCode = c.sUserCode"
                        + " JOIN store s ON s.sStoreCode = u.sStoreCode WHERE REPLACE(c.sCarProductNum, ' ', '') = ?", a.get(0));
            case "ps_GetContractProductCar_Info5":
                return rows("SELECT c.sCarProductCode, c.sCarName1, c.sCarName2, c.sCarName3, c.sCarName4, c.sCarName5, c.sCarName6,"
                        + " c.sCarProductNum, c.sCarProductYearMonth, c.iCarProductMoney, c.sCarProductMileage, c.sCarStatus, c.sCarIdNum,"
                        + " c.sCarCC, c.sCarProductCheckDate, c.sCarProductCheckImageFileName, c.sCarDealerName, s.sStoreName,"
                        + " s.sStoreBusinessNum, s.sStoreUseName, u.sUserCode, u.sUserName, u.sUserTelnum, u.sUserBankNum,"
                        + " u.sUserBankUseName, u.sBankCode, s.sStoreNum, s.sStoreTelnum, s.sStoreAddress, s.sStoreAddressSub,"
                        + " s.sStoreSealImageFile, s.sStoreCode, s.sStoreLevel,"
                        + " (SELECT MAX(k.sContractNumber) FROM contract k WHERE k.sCarProductCode = c.sCarProductCode) AS sContractNumber,"
                        + " (SELECT MAX(k.sContractYear) FROM contract k WHERE k.sCarProductCode = c.sCarProductCode) AS sContractYear"
                        + " FROM car c JOIN users u ON u.sUserCode = c.sUserCode JOIN store s ON s.sStoreCode = u.sStoreCode"
                        + " WHERE c.sCarProductCode = ? AND EXISTS (SELECT 1 FROM users WHERE sUserCode = ?)", a.get(0), a.get(1));
            case "ps_GetKUContractInfo":
                return rows("SELECT VHCTY_ASORT_NM FROM wonbu WHERE sCarWonbuDetailCode = ?"
                        + " AND EXISTS (SELECT 1 FROM users WHERE sUserCode = ?)", a.get(1), a.get(0));
            case "ps_GetUserData":
                return rows("SELECT u.sUserName, u.sUserTelnum, s.sStoreName, s.sStoreAddress, s.sStoreAddressSub, u.sBankCode,"
                        + " u.sUserBankNum, u.sUserBankUseName, s.sStoreSealImageFile, s.sStoreTelnum, s.sBankCode2,"
                        + " s.sStoreBankNum2, s.sStoreBankUseName2, s.sStoreUseName"
                        + " FROM users u JOIN store s ON s.sStoreCode = u.sStoreCode WHERE u.sUserCode = ?", a.get(0));
            case "ps_GetBankList":
                return rows("SELECT sBankName, sBankCode, sBankContent FROM bank ORDER BY iSort");
            case "ps_SetContract6":
                return saveContract(a);
            case "ps_setContractEdit":
                return update("UPDATE contract SET sEditYN = 'Y' WHERE sCarProductCode = ?", a.get(0)) > 0 ? YES : NO;
            case "ps_SetContract_Update3":
                if (!exists("SELECT 1 FROM car WHERE sCarProductCode = ?", a.get(0))) {
                    return NO;
                }
                update("MERGE INTO car_check_sign KEY (sCarProductCode) VALUES (?, ?, ?, ?, ?)",
                        a.get(0), a.get(1), a.get(2), a.get(3), a.get(4));
                return YES;
            default:
                return NO;
        }
    }

    /** 사원이 있고 등급이 주어진 목록('3, 12')에 들 때 그 행 */
    private String login(String sUserCode, String sLevels) throws SQLException
    {
        List<Object> params = new ArrayList<>();
        params.add(sUserCode);
        for (String level : sLevels.split(",")) {
            params.add(Integer.parseInt(level.trim()));
        }
        return rows("SELECT u.sUserCode, u.sUserId, u.sStoreCode, s.sStoreName, u.sUserName, u.sUserTelnum, u.sUserEmail,"
                + " u.iUserLevel, u.sUserRegIp, u.sUserRegDate, u.sUserUpDate, u.sUserLastDate, u.sUserPicturePath, u.sUserMemo,"
                + " u.sUserPw, s.sStoreAddress, s.sStoreBusinessNum, s.sStoreUseName, s.sStoreBusinessImageFile,"
                + " s.sStoreKuBusinessNum, s.sStoreTelnum FROM users u JOIN store s ON s.sStoreCode = u.sStoreCode"
                + " WHERE u.sUserCode = ? AND u.iUserLevel IN (" + String.join(", ", Collections.nCopies(params.size() - 1, "?")) + ")",
                params.toArray());
    }

    /**
     * ps_SetContract6 의 57개 인자 중 계약 행에 남기는 것: 0 계약번호, 3 사원, 4 차량, 6~8 매수인, 11 매도인,
     * 18 상사명, 21 작성일, 35 이미지 파일, 38~39 출처 은행, 41 매매금액. 판매중인 차량과 있는 사원만 받는다.
     */
    private String saveContract(List<String> a) throws SQLException
    {
        if (a.size() != 57 || !a.get(41).matches("\\d+")
                || !exists("SELECT 1 FROM users WHERE sUserCode = ?", a.get(3))
                || !exists("SELECT 1 FROM car WHERE sCarProductCode = ? AND sCarStatus = '1'", a.get(4))) {
            return NO;
        }
        String number = a.get(0);
        String year = a.get(1);
        if (!exists("SELECT 1 FROM contract WHERE sContractNumber = ?", number)) {
            year = String.valueOf(Year.now().getValue());
            try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery("SELECT NEXT VALUE FOR contract_seq")) {
                rs.next();
                number = year + String.format("%06d", rs.getLong(1));
            }
        }
        update("MERGE INTO contract KEY (sContractNumber) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 'N')",
                number, year, a.get(3), a.get(4), a.get(6), a.get(7), a.get(8), a.get(11), a.get(18), a.get(21),
                Long.parseLong(a.get(41)), a.get(35), a.get(38), a.get(39));
        return rows("SELECT sContractNumber, sContractYear FROM contract WHERE sContractNumber = ?", number);
    }

    /** JSON 메소드: 자료에서 찾거나 전송함에 남기고 호출자가 읽는 키로 답한다 */
    synchronized String json(String method, Map<String, String> p) throws SQLException
    {
        String user = p.get("sUserCode");
        switch (method) {
            case "CarWonbuDetail_Search": {
                List<String> w = one("SELECT sCarWonbuDetailCode, sCarWonbuDetailRegDate FROM wonbu"
                        + " WHERE REPLACE(sCarProductNum, ' ', '') = ?", p.get("sCarProductNum").replace(" ", ""));
                return w == null
                        ? obj("result", "false", "message", "원부 정보가 없습니다.", "sCarWonbuDetailCode", "", "sCarWonbuDetailRegDate", "")
                        : obj("result", "true", "message", "Success", "sCarWonbuDetailCode", w.get(0), "sCarWonbuDetailRegDate", w.get(1));
            }
            case "BankUse_Search": {
                List<String> holder = one("SELECT sHolderName FROM bank_account WHERE sBankContent = ? AND sBankNum = ?",
                        p.get("sBankCode"), p.get("sBankNum").replaceAll("\\D", ""));
                return holder == null
                        ? obj("result", "false", "message", "예금주를 확인할 수 없습니다.", "body", "")
                        : obj("result", "true", "message", "Success", "body", holder.get(0));
            }
            case "ContractInfo_Ecal_Send":
            case "ContractInfo_Ku_Send1":
                return send(method, user, p.get("sContractNumber"), p.get("sCarProductCode"),
                        exists("SELECT 1 FROM contract WHERE sContractNumber = ? AND sCarProductCode = ?",
                                p.get("sContractNumber"), p.get("sCarProductCode")), "계약 정보가 없습니다.");
            case "CarProductCheck_Ku_Send":
                return send(method, user, p.get("sCarProductCode"), p.get("sCarProductCheckDate"),
                        exists("SELECT 1 FROM car WHERE sCarProductCode = ?", p.get("sCarProductCode")), "차량 정보가 없습니다.");
            case "CarWonbuDetail_Ku_Send":
                return send(method, user, p.get("sCarProductCode"), p.get("sCarWonbuDetailCode"),
                        exists("SELECT 1 FROM car WHERE sCarProductCode = ?", p.get("sCarProductCode"))
                                && exists("SELECT 1 FROM wonbu WHERE sCarWonbuDetailCode = ?", p.get("sCarWonbuDetailCode")),
                        "원부 정보가 없습니다.");
            case "Image_Message_Send":
            case "Image_EMail_Send":
            case "CarCheckInfo_Message_Send":
            case "CarCheckInfo_Email_Send": {
                boolean phone = p.containsKey("sSendTelnum");
                String target = phone ? p.get("sSendTelnum") : p.get("sSendEmail");
                if (!target.matches(phone ? "\\d{9,11}" : "[^@\\s]+@[^@\\s]+")) {
                    return obj("result", "false", "message", phone ? "전화번호가 올바르지 않습니다." : "이메일 주소가 올바르지 않습니다.");
                }
                return method.startsWith("Image")
                        ? send(method, user, target, p.get("sImageUrl"), true, "")
                        : send(method, user, target, p.get("sContractNumber"),
                        exists("SELECT 1 FROM contract WHERE sContractNumber = ?", p.get("sContractNumber")), "계약 정보가 없습니다.");
            }
            default:
                return null;
        }
    }

    /** 조건이 맞으면 전송함에 남기고 성공, 아니면 실패 메시지 */
    private String send(String method, String user, String target, String content, boolean ok, String failMessage) throws SQLException
    {
        if (!ok) {
            return obj("result", "false", "message", failMessage);
        }
        update("INSERT INTO outbox (sMethod, sUserCode, sTarget, sContent) VALUES (?, ?, ?, ?)", method, user, target, content);
        return obj("result", "true", "message", "Success");
    }

    /** 질의 결과를 DataSet XML 로. 행이 없으면 <rtn>NO</rtn> */
    String rows(String sql, Object... params) throws SQLException
    {
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            StringBuilder xml = new StringBuilder("<NewDataSet>");
            int count = 0;
            while (rs.next()) {
                count++;
                xml.append("<Table>");
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    String name = meta.getColumnLabel(i);
                    String value = rs.getString(i);
                    xml.append('<').append(name).append('>').append(value == null ? "" : escape(value))
                            .append("</").append(name).append('>');
                }
                xml.append("</Table>");
            }
            return count == 0 ? NO : xml.append("</NewDataSet>").toString();
        }
    }

    /** 첫 행의 값들, 없으면 null */
    public List<String> one(String sql, Object... params) throws SQLException
    {
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            if (!rs.next()) {
                return null;
            }
            List<String> row = new ArrayList<>();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                row.add(rs.getString(i));
            }
            return row;
        }
    }

    boolean exists(String sql, Object... params) throws SQLException
    {
        return one(sql, params) != null;
    }

    public int update(String sql, Object... params) throws SQLException
    {
        try (PreparedStatement ps = prepare(sql, params)) {
            return ps.executeUpdate();
        }
    }

    private PreparedStatement prepare(String sql, Object... params) throws SQLException
    {
        PreparedStatement ps = db.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }

    static String obj(String... keyValues)
    {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < keyValues.length; i += 2) {
            sb.append(i == 0 ? "" : ",").append('"').append(keyValues[i]).append("\":\"")
                    .append(keyValues[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return sb.append('}').toString();
    }

    static String escape(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
