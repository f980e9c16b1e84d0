-- 대체물(stand-in) 데이터: SOAP 서버 대체물이 쓰는 H2 스키마. 열 이름은 앱이 읽는 키와 같다.
CREATE TABLE app_version (
    sPackageName VARCHAR(100) PRIMARY KEY,
    sPackageVersion VARCHAR(20) NOT NULL
);

CREATE TABLE store (
    sStoreCode VARCHAR(20) PRIMARY KEY,
    sStoreName VARCHAR(100) NOT NULL,
    sStoreUseName VARCHAR(50),
    sStoreBusinessNum VARCHAR(20),
    sStoreKuBusinessNum VARCHAR(20),
    sStoreBusinessImageFile VARCHAR(100),
    sStoreTelnum VARCHAR(20),
    sStoreAddress VARCHAR(200),
    sStoreAddressSub VARCHAR(200),
    sStoreSealImageFile VARCHAR(100),
    sStoreNum VARCHAR(10),
    sStoreLevel VARCHAR(10),
    sBankCode2 VARCHAR(10),
    sStoreBankNum2 VARCHAR(30),
    sStoreBankUseName2 VARCHAR(50)
);

CREATE TABLE users (
    sUserCode VARCHAR(20) PRIMARY KEY,
    sUserId VARCHAR(50),
    sUserPw VARCHAR(100),
    sStoreCode VARCHAR(20) NOT NULL REFERENCES store(sStoreCode),
    sUserName VARCHAR(50) NOT NULL,
    sUserTelnum VARCHAR(20),
    sUserEmail VARCHAR(100),
    iUserLevel INT NOT NULL,
    sUserRegIp VARCHAR(40),
    sUserRegDate VARCHAR(20),
    sUserUpDate VARCHAR(20),
    sUserLastDate VARCHAR(20),
    sUserPicturePath VARCHAR(200),
    sUserMemo VARCHAR(200),
    sBankCode VARCHAR(10),
    sUserBankNum VARCHAR(30),
    sUserBankUseName VARCHAR(50)
);

CREATE TABLE car (
    sCarProductCode VARCHAR(20) PRIMARY KEY,
    sCarProductNum VARCHAR(20) NOT NULL,
    sUserCode VARCHAR(20) NOT NULL REFERENCES users(sUserCode),
    sCarName1 VARCHAR(50),
    sCarName2 VARCHAR(100),
    sCarName3 VARCHAR(50),
    sCarName4 VARCHAR(50),
    sCarName5 VARCHAR(50),
    sCarName6 VARCHAR(50),
    sCarProductYearMonth VARCHAR(10),
    iCarProductMoney BIGINT,
    sCarProductMileage VARCHAR(20),
    sCarStatus VARCHAR(2) NOT NULL,
    sCarIdNum VARCHAR(20),
    sCarCC VARCHAR(10),
    sCarProductCheckDate VARCHAR(10),
    sCarProductCheckImageFileName VARCHAR(100),
    sCarDealerName VARCHAR(50)
);

-- 자동차 원부 (등록원부)
CREATE TABLE wonbu (
    sCarWonbuDetailCode VARCHAR(20) PRIMARY KEY,
    sCarProductNum VARCHAR(20) NOT NULL,
    sCarWonbuDetailRegDate VARCHAR(20),
    VHCTY_ASORT_NM VARCHAR(50),
    SEIZR_CO INT DEFAULT 0,
    MRTG_CO INT DEFAULT 0
);

CREATE TABLE bank (
    sBankCode VARCHAR(10) PRIMARY KEY,
    sBankName VARCHAR(50) NOT NULL,
    sBankContent VARCHAR(10) NOT NULL,
    iSort INT
);

CREATE TABLE bank_account (
    sBankContent VARCHAR(10) NOT NULL,
    sBankNum VARCHAR(30) NOT NULL,
    sHolderName VARCHAR(50) NOT NULL,
    PRIMARY KEY (sBankContent, sBankNum)
);

CREATE SEQUENCE contract_seq START WITH 1;

CREATE TABLE contract (
    sContractNumber VARCHAR(20) PRIMARY KEY,
    sContractYear VARCHAR(4) NOT NULL,
    sUserCode VARCHAR(20) NOT NULL,
    sCarProductCode VARCHAR(20) NOT NULL,
    sBuyerName VARCHAR(50),
    sBuyerTelnum VARCHAR(20),
    sBuyerAddress VARCHAR(200),
    sSellerName VARCHAR(100),
    sStoreName VARCHAR(100),
    sContractDate VARCHAR(8),
    iSaleMoney BIGINT,
    sImageFileName VARCHAR(100),
    sBankName VARCHAR(50),
    sBankAccountNum VARCHAR(30),
    sEditYN CHAR(1) DEFAULT 'N'
);

-- 성능점검기록부 서명
CREATE TABLE car_check_sign (
    sCarProductCode VARCHAR(20) PRIMARY KEY,
    sBuyerName VARCHAR(50),
    sSignDate VARCHAR(8),
    sSignImageFile VARCHAR(100),
    sScreenImageFile VARCHAR(100)
);

-- 전송함 (문자, 메일, 연동 전송)
CREATE TABLE outbox (
    iSeq INT AUTO_INCREMENT PRIMARY KEY,
    sMethod VARCHAR(50) NOT NULL,
    sUserCode VARCHAR(20),
    sTarget VARCHAR(200),
    sContent VARCHAR(500)
);
