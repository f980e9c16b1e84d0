/*
 * Wraps each server operation as one blocking SOAP 1.1 call made through ksoap2. Each method
 * builds a request element named after the remote operation, adds its arguments as named string
 * properties, posts it to one of four ASMX endpoints under a shared host, and returns the reply
 * text. All methods follow the same shape, share the same timeout and keep no state between calls.
 * Failures during the call are caught and turned into the literal "ERROR", so callers must test
 * for that string before treating the reply as the JSON most operations document.
 */
package com.rendanix.dautomallsellcontract.util;

import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ConnSoap
{
    //soap 접속 주소 저장
    private static final String NAMESPACE = "http://tempuri.org/";                                  //namespace 주소
    /**
     * Read once, when the class is first loaded, from the system property sellcontract.api, with a
     * fixed default. All four endpoint URLs below are built from it at that same moment, so
     * setting the property later moves none of them.
     */
    private static final String HOST = System.getProperty("sellcontract.api", "https://api.dautomall.com");    //서버 주소 (설정 sellcontract.api)
    /**
     * Endpoint used only by the two generic procedure calls; the other operations go to the three
     * service paths defined further down.
     */
    private static final String URL = HOST + "/sub_asmx/asmx_soap.asmx";                        //soap 주소
    private static final String SOAP_ACTION = NAMESPACE;                                            //soap action 주소

    /**
     * Passed as the timeout of every HttpTransportSE. 10000 ms is 10 seconds, after which the call
     * fails and the method returns "ERROR". It is a per-instance field, not a constant.
     */
    private int Time_Out = 10000;                                                                   //soap 접속 제한 시간

    //soap 접속 메소드 명 저장
    private static final String METHOD_PROCEDURE = "Procedure_List01";                              //프로시저 - 조회
    private static final String METHOD_PROCEDURE_EXECUTE = "Procedure_Execute01";                   //프로시저 - 저장, 수정, 삭제

    /**
     * Endpoint for the message and e-mail operations: ContractInfo, CarCheckInfo and Image, each
     * in a message and an e-mail form.
     */
    private static final String HISTORY_GET = HOST + "/sub_asmx/asmx_json.asmx";

    /**
     * Endpoint shared by Ku_Car_Wonbu_Search, sendContract2, CarProductCheck_Ku_Send,
     * CarWonbuDetail_Ku_Send and CarWonbuDetail_Search.
     */
    private static final String KUURL_GET = HOST + "/sub_asmx/asmx_json_dam_to_ku.asmx";              //ku 전송 url
    /**
     * Endpoint used only by sendContract and BankUse_Search.
     */
    private static final String KUURL_SEND = HOST + "/sub_asmx/asmx_json_dam_to_ecal.asmx";          //ecal 전송 url
    /**
     * METHOD_KU_JSON holds the same operation name as the CarWonbuDetail_Search constant below, so
     * both resolve to one remote operation.
     */
    private static final String METHOD_KU_JSON = "CarWonbuDetail_Search";
    private static final String METHOD_KU_JSON2 = "CarProductInfo_Send";
    private static final String METHOD_Yeonhap = "CarWonbuDetail_Ku_Send";
    private static final String METHOD_CHECKAPPROVE = "CarProductCheck_Ku_Send";
    private static final String METHOD_BankName = "BankUse_Search";

    private static final String METHOD_CONTRACT = "ContractInfo_Ecal_Send";

    private static final String METHOD_CONTRACT2 = "ContractInfo_Ku_Send1";

    private static final String ContractInfo_Message_Send = "ContractInfo_Message_Send";
    private static final String ContractInfo_Email_Send = "ContractInfo_Email_Send";

    private static final String CarCheckInfo_Message_Send = "CarCheckInfo_Message_Send";
    private static final String CarCheckInfo_Email_Send = "CarCheckInfo_Email_Send";

    private static final String CarWonbuDetail_Search = "CarWonbuDetail_Search";

    private static final String Image_Message_Send = "Image_Message_Send";
    private static final String Image_EMail_Send = "Image_EMail_Send";

    /**
     * 프로시저 - 조회(프로시저 명 전송)
     * @param sQuery 명령어
     * @return 프로시저 리턴값
     */
    public String Procedure_Input01(String sQuery)
    {
        // Starts as the failure marker and is replaced only after the server answers with a
        // primitive value. A server reply whose text is ERROR therefore looks the same as a
        // failure.
        String sRtnValue = "ERROR";
        // Here the request, the log line and the transport are created outside the try, so an
        // exception raised while building them reaches the caller instead of becoming "ERROR".
        SoapObject Request = new SoapObject(NAMESPACE, METHOD_PROCEDURE);
        // The full query text is logged under the tag test before it is sent.
        Log.i("test", sQuery);
        // The property name must equal the web method's parameter name; ksoap2 sends it as a child
        // element of the request.
        Request.addProperty("sQuery", sQuery);

        // SOAP 1.1 envelope in ksoap2's .NET mode, which writes the parameters in the form ASMX
        // services read. Every method in this class uses the same three setup lines.
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(Request);

        // A new transport is built for each call; nothing is pooled or reused between requests.
        HttpTransportSE se = new HttpTransportSE(URL, Time_Out);
        try
        {
            // Blocks until the reply arrives or the timeout passes. The action is the namespace
            // followed by the operation name, e.g. the namespace plus Procedure_List01. On the
            // Android main thread the network access throws, is caught below, and the method
            // returns "ERROR".
            se.call(NAMESPACE + METHOD_PROCEDURE, soapEnvelope);

            // getResponse yields the single return value. A SOAP fault is thrown from here, and a
            // structured, non-primitive reply fails the cast; both end in "ERROR".
            SoapPrimitive resultString = (SoapPrimitive) soapEnvelope.getResponse();
            sRtnValue = resultString.toString();
            Log.i("test", sRtnValue);
        }
        catch (Exception e)
        {
            // Only the stack trace is printed; the caller learns of the failure solely through the
            // "ERROR" return value.
            e.printStackTrace();
        }

        return sRtnValue;
    }

    /**
     * 프로시저 - 저장, 수정, 삭제(프로시저 명 전송)
     * @param sQuery 명령어
     * @return 프로시저 리턴값
     */
    public String Procedure_Execute01(String sQuery)
    {
        // Same flow as Procedure_Input01 but with the execute operation. The query is not logged,
        // and request building also sits inside the try, so any failure at any step returns
        // "ERROR".
        String sRtnValue = "ERROR";
        try
        {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_PROCEDURE_EXECUTE);
            Request.addProperty("sQuery", sQuery);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            // Same SOAP endpoint as the query procedure; only the operation name and action
            // differ.
            HttpTransportSE se = new HttpTransportSE(URL, Time_Out);
            se.call(NAMESPACE + METHOD_PROCEDURE_EXECUTE, soapEnvelope);

            SoapPrimitive resultString = (SoapPrimitive) soapEnvelope.getResponse();
            sRtnValue = resultString.toString();
            // Only the reply is logged, never the query that produced it.
            Log.i("test", sRtnValue);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return sRtnValue;
    }

    /**
     * 이카랜드 주요 마스터 정보 전송
     * @param sSearchType 전송 구분('13:계약등록','16:주요마스터등록')
     * @param sUserCode 사원코드
     * @param sCarProductNum 차량 코드
     * @param sRequest 기기ID
     * @return JSon 형식 리턴값
     */
    public String Ku_Car_Wonbu_Search(String sSearchType, String sUserCode, String sCarProductNum, String sRequest)
    {
        // The four values are sent as text exactly as given; none is trimmed, checked or converted
        // here.
        String sRtnValue = "ERROR";
        try
        {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_KU_JSON);
            Request.addProperty("sSearchType", sSearchType);
            Request.addProperty("sUserCode", sUserCode);
            Request.addProperty("sCarProductNum", sCarProductNum);
            Request.addProperty("sRequest", sRequest);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            // KUURL_GET with the CarWonbuDetail_Search operation. This is the same endpoint,
            // operation and parameter set as the CarWonbuDetail_Search method below, so the two
            // methods send identical requests.
            HttpTransportSE se = new HttpTransportSE(KUURL_GET, Time_Out);
            se.call(NAMESPACE + METHOD_KU_JSON, soapEnvelope);

            SoapPrimitive resultString = (SoapPrimitive) soapEnvelope.getResponse();
            // The reply is returned unparsed; the caller decodes the JSON after ruling out
            // "ERROR".
            sRtnValue = resultString.toString();
            Log.i("test", sRtnValue);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return sRtnValue;
    }

    /**
     * 이카랜드에 계약서 등록
     * @param sContractNumber 계약번호
     * @param sCarProductCode 차량코드
     * @param sContractType 계약구분
     * @param sInputType 등록구분
     * @param sUserCode 사원코드
     * @param sRequest 'MOBILE'
     * @return JSon 형식 리턴값
     */
    public String sendContract(String sContractNumber, String sCarProductCode, String sContractType, String sInputType, String sUserCode, String sRequest)
    {
        // Six parameters, including the contract type and input type that sendContract2 does not
        // send.
        String sRtnValue = "ERROR";
        try
        {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_CONTRACT);
            Request.addProperty("sContractNumber", sContractNumber);
            Request.addProperty("sCarProductCode", sCarProductCode);
            Request.addProperty("sContractType", sContractType);
            Request.addProperty("sInputType", sInputType);
            Request.addProperty("sUserCode", sUserCode);
            Request.addProperty("sRequest", sRequest);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            // Posted to KUURL_SEND, while sendContract2 goes to KUURL_GET with a different
            // operation.
            HttpTransportSE se = new HttpTransportSE(KUURL_SEND, Time_Out);
            se.call(NAMESPACE + METHOD_CONTRACT, soapEnvelope);

            SoapPrimitive resultString = (SoapPrimitive) soapEnvelope.getResponse();
            sRtnValue = resultString.toString();
            Log.i("test", sRtnValue);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return sRtnValue;
    }

    /**
     * 이카랜드에 계약서 - 이미지 전송
     * @param sContractNumber 계약번호
     * @param sCarProductCode 차량코드
     * @param sUserCode 사원코드
     * @param sRequest 'MOBILE'
     * @return JSon 형식 리턴값
     */
    public String sendContract2(String sContractNumber, String sCarProductCode, String sUserCode, String sRequest)
    {
        // Carries only the contract number, car code, user code and request tag, with no contract
        // type or input type.
        String sRtnValue = "ERROR";
        try
        {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_CONTRACT2);
            Request.addProperty("sContractNumber", sContractNumber);
            Request.addProperty("sCarProductCode", sCarProductCode);
            Request.addProperty("sUserCode", sUserCode);
            Request.addProperty("sRequest", sRequest);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            // KUURL_GET with the ContractInfo_Ku_Send1 operation, so it reaches a different
            // service path than sendContract.
            HttpTransportSE se = new HttpTransportSE(KUURL_GET, Time_Out);
            se.call(NAMESPACE + METHOD_CONTRACT2, soapEnvelope);

            SoapPrimitive resultString = (SoapPrimitive) soapEnvelope.getResponse();
            sRtnValue = resultString.toString();
            Log.i("test", sRtnValue);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return sRtnValue;
    }

    /**
     * 카드 결제 내용 저장 (카드일 경우)
     * @param sBankCode 지불코드
     * @param sBankNum 카드번호
     * @param iBankMoney 금액
     * @param sInputType 구분
     * @param sUserCode 사원코드
     * @param sRequest 명령구분('IWAY')
     * @return JSon 형식 리턴값
     */
    public String BankUse_Search(String sBankCode, String sBankNum, String iBankMoney, String sInputType, String sUserCode, String sRequest)
    {
        // The amount travels as the string iBankMoney exactly as the caller formats it. No numeric
        // parsing or validation happens here, so the caller must pass the text the server expects.
        String sRtnValue = "ERROR";
        try
        {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_BankName);
            Request.addProperty("sBankCode", sBankCode);
            Request.addProperty("sBankNum", sBankNum);
            Request.addProperty("iBankMoney", iBankMoney);
            Request.addProperty("sInputType", sInputType);
            Request.addProperty("sUserCode", sUserCode);
            Request.addProperty("sRequest", sRequest);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            // Shares KUURL_SEND with sendContract; every other data operation in this class uses
            // KUURL_GET or HISTORY_GET.
            HttpTransportSE se = new HttpTransportSE(KUURL_SEND, Time_Out);
            se.call(NAMESPACE + METHOD_BankName, soapEnvelope);

            SoapPrimitive resultString = (SoapPrimitive) soapEnvelope.getResponse();
            sRtnValue = resultString.toString();
            Log.i("test", sRtnValue);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return sRtnValue;
    }

    /**
     * 매도비 전송
     * @param sCarProductCode 차량코드
     * @param sCarProductCheckDate 매도비 내용
     * @param sUserCode 사원코드
     * @param sRequest 기기ID
     * @return JSon 형식 리턴값
     */
    public String CarProductCheck_Ku_Send(String sCarProductCode, String
            sCarProductCheckDate, String sUserCode, String sRequest)
    {
        // sCarProductCheckDate is forwarded unchanged as one string property; any structure inside
        // it is built and read elsewhere.
        String sRtnValue = "ERROR";
        try
        {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_CHECKAPPROVE);
            Request.addProperty("sCarProductCode", sCarProductCode);
            Request.addProperty("sCarProductCheckDate", sCarProductCheckDate);
            Request.addProperty("sUserCode", sUserCode);
            Request.addProperty("sRequest", sRequest);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            // Sent to KUURL_GET under the CarProductCheck_Ku_Send operation.
            HttpTransportSE se = new HttpTransportSE(KUURL_GET, Time_Out);
            se.call(NAMESPACE + METHOD_CHECKAPPROVE, soapEnvelope);

            SoapPrimitive resultString = (SoapPrimitive) soapEnvelope.getResponse();
            sRtnValue = resultString.toString();
            Log.i("test", sRtnValue);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return sRtnValue;
    }

    /**
     * 차량 기본 정보 업데이트
     * @param sCarProductCode 차량코드
     * @param sCarWonbuDetailCode JSon형식 ( sContractStatus: 계약상태, sCarDetailUseBtn: 특수용도여부, sColumnName: 특수용도명, sColNames: 결함유무, sWonbuCode1: 결함부위, sCheckDate: 점검일, sColTexts: 특기사항, sColTexts1: 즉시수리해야할 사항, sColTexts2: 수리해야할 사항, sColTexts3: 점검 필요한 사항, sColTexts4: 정비 예정인 사항 )
     * @param sUserCode 사원코드
     * @param sRequest 기기ID
     * @return JSon 형식 리턴값
     */
    public String CarWonbuDetail_Ku_Send(String sCarProductCode, String sCarWonbuDetailCode, String sUserCode, String sRequest)
    {
        // sCarWonbuDetailCode is one JSON text assembled by the caller and sent as a single string
        // property. It is neither parsed nor checked here, so a malformed value only shows up in
        // the server's reply.
        String sRtnValue = "ERROR";
        try
        {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_Yeonhap);
            Request.addProperty("sCarProductCode", sCarProductCode);
            Request.addProperty("sCarWonbuDetailCode", sCarWonbuDetailCode);
            Request.addProperty("sUserCode", sUserCode);
            Request.addProperty("sRequest", sRequest);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            // Sent to KUURL_GET under the CarWonbuDetail_Ku_Send operation.
            HttpTransportSE se = new HttpTransportSE(KUURL_GET, Time_Out);
            se.call(NAMESPACE + METHOD_Yeonhap, soapEnvelope);

            SoapPrimitive resultString = (SoapPrimitive) soapEnvelope.getResponse();
            sRtnValue = resultString.toString();
            Log.i("test", sRtnValue);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return sRtnValue;
    }

    /**
     * Posts the contract number and the sSendTelnum value to the ContractInfo_Message_Send
     * operation on the HISTORY_GET endpoint. Returns the reply text, or "ERROR" on any failure.
     */
    public String ContractInfo_Message_Send(String sContractNumber, String sSendTelnum, String sUserCode, String sRequest)
    {
        String sRtnValue = "ERROR";
        try
        {
            SoapObject Request = new SoapObject(NAMESPACE, ContractInfo_Message_Send);
            Request.addProperty("sContractNumber", sContractNumber);
            Request.addProperty("sSendTelnum", sSendTelnum);
            Request.addProperty("sUserCode", sUserCode);
            Request.addProperty("sRequest", sRequest);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            // The message and e-mail operations all use HISTORY_GET, not the SOAP procedure
            // endpoint.
            HttpTransportSE se = new HttpTransportSE(HISTORY_GET, Time_Out);
            se.call(NAMESPACE + ContractInfo_Message_Send, soapEnvelope);

            SoapPrimitive resultString = (SoapPrimitive) soapEnvelope.getResponse();
            sRtnValue = resultString.toString();
            Log.i("test", sRtnValue);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return sRtnValue;
    }

    /**
     * Same as ContractInfo_Message_Send except for the operation name and sSendEmail, which takes
     * the place of sSendTelnum.
     */
    public String ContractInfo_Email_Send(String sContractNumber, String sSendEmail, String sUserCode, String sRequest)
    {
        String sRtnValue = "ERROR";
        try
        {
            SoapObject Request = new SoapObject(NAMESPACE, ContractInfo_Email_Send);
            Request.addProperty("sContractNumber", sContractNumber);
            Request.addProperty("sSendEmail", sSendEmail);
            Request.addProperty("sUserCode", sUserCode);
            Request.addProperty("sRequest", sRequest);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE se = new HttpTransportSE(HISTORY_GET, Time_Out);
            se.call(NAMESPACE + ContractInfo_Email_Send, soapEnvelope);

            SoapPrimitive resultString = (SoapPrimitive) soapEnvelope.getResponse();
            sRtnValue = resultString.toString();
            Log.i("test", sRtnValue);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return sRtnValue;
    }

    /////////////////////////////////////////////////////////
    ///////////////////ASMX 명령어//////////////////////////
    /////////////////////////////////////////////////////////
    public String CarCheckInfo_Message_Send(String sContractNumber, String sSendTelnum, String sUserCode, String sRequest)
    {
        // Mirrors ContractInfo_Message_Send, with the same endpoint and the same four parameter
        // names; the server tells the two apart by operation name alone.
        String sRtnValue = "ERROR";
        try
        {
            SoapObject Request = new SoapObject(NAMESPACE, CarCheckInfo_Message_Send);
            Request.addProperty("sContractNumber", sContractNumber);
            Request.addProperty("sSendTelnum", sSendTelnum);
            Request.addProperty("sUserCode", sUserCode);
            Request.addProperty("sRequest", sRequest);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE se = new HttpTransportSE(HISTORY_GET, Time_Out);
            se.call(NAMESPACE + CarCheckInfo_Message_Send, soapEnvelope);

            SoapPrimitive resultString = (SoapPrimitive) soapEnvelope.getResponse();
            sRtnValue = resultString.toString();
            Log.i("test", sRtnValue);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return sRtnValue;
    }

    /**
     * Mirrors ContractInfo_Email_Send apart from the operation name; the same e-mail parameter
     * name is reused.
     */
    public String CarCheckInfo_Email_Send(String sContractNumber, String sSendEmail, String sUserCode, String sRequest)
    {
        String sRtnValue = "ERROR";
        try
        {
            SoapObject Request = new SoapObject(NAMESPACE, CarCheckInfo_Email_Send);
            Request.addProperty("sContractNumber", sContractNumber);
            Request.addProperty("sSendEmail", sSendEmail);
            Request.addProperty("sUserCode", sUserCode);
            Request.addProperty("sRequest", sRequest);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE se = new HttpTransportSE(HISTORY_GET, Time_Out);
            se.call(NAMESPACE + CarCheckInfo_Email_Send, soapEnvelope);

            SoapPrimitive resultString = (SoapPrimitive) soapEnvelope.getResponse();
            sRtnValue = resultString.toString();
            Log.i("test", sRtnValue);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return sRtnValue;
    }

    /**
     * Sends the same request as Ku_Car_Wonbu_Search: same operation name, KUURL_GET endpoint and
     * four parameters. Both return the same reply, so a change to one call's parameters has to be
     * repeated in the other to keep them equal.
     */
    public String CarWonbuDetail_Search(String sSearchType, String sUserCode, String sCarProductNum, String sRequest)
    {
        String sRtnValue = "ERROR";
        try
        {
            SoapObject Request = new SoapObject(NAMESPACE, CarWonbuDetail_Search);
            Request.addProperty("sSearchType", sSearchType);
            Request.addProperty("sUserCode", sUserCode);
            Request.addProperty("sCarProductNum", sCarProductNum);
            Request.addProperty("sRequest", sRequest);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE se = new HttpTransportSE(KUURL_GET, Time_Out);
            se.call(NAMESPACE + CarWonbuDetail_Search, soapEnvelope);

            SoapPrimitive resultString = (SoapPrimitive) soapEnvelope.getResponse();
            sRtnValue = resultString.toString();
            Log.i("test", sRtnValue);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return sRtnValue;
    }

    /**
     * Six string properties go to Image_Message_Send on HISTORY_GET. sImageUrl is passed as text,
     * and no image bytes are uploaded by this call.
     */
    public String Image_Message_Send(String sImageSet, String sImageName, String sImageUrl, String sSendTelnum, String sUserCode, String sRequest)
    {
        String sRtnValue = "ERROR";
        try
        {
            SoapObject Request = new SoapObject(NAMESPACE, Image_Message_Send);
            Request.addProperty("sImageSet", sImageSet);
            Request.addProperty("sImageName", sImageName);
            Request.addProperty("sImageUrl", sImageUrl);
            Request.addProperty("sSendTelnum", sSendTelnum);
            Request.addProperty("sUserCode", sUserCode);
            Request.addProperty("sRequest", sRequest);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            // Same endpoint as the contract and car check message operations.
            HttpTransportSE se = new HttpTransportSE(HISTORY_GET, Time_Out);
            se.call(NAMESPACE + Image_Message_Send, soapEnvelope);

            SoapPrimitive resultString = (SoapPrimitive) soapEnvelope.getResponse();
            sRtnValue = resultString.toString();
            Log.i("test", sRtnValue);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return sRtnValue;
    }

    /**
     * Same as Image_Message_Send, except for the operation name and sSendEmail, which takes the
     * place of sSendTelnum.
     */
    public String Image_EMail_Send(String sImageSet, String sImageName, String sImageUrl, String sSendEmail, String sUserCode, String sRequest)
    {
        String sRtnValue = "ERROR";
        try
        {
            SoapObject Request = new SoapObject(NAMESPACE, Image_EMail_Send);
            Request.addProperty("sImageSet", sImageSet);
            Request.addProperty("sImageName", sImageName);
            Request.addProperty("sImageUrl", sImageUrl);
            Request.addProperty("sSendEmail", sSendEmail);
            Request.addProperty("sUserCode", sUserCode);
            Request.addProperty("sRequest", sRequest);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE se = new HttpTransportSE(HISTORY_GET, Time_Out);
            se.call(NAMESPACE + Image_EMail_Send, soapEnvelope);

            SoapPrimitive resultString = (SoapPrimitive) soapEnvelope.getResponse();
            sRtnValue = resultString.toString();
            Log.i("test", sRtnValue);
        }
        catch (Exception e)
        {
            // As everywhere in this class, the exception is only printed, and "ERROR" comes back
            // in place of the reply.
            e.printStackTrace();
        }

        return sRtnValue;
    }
}
