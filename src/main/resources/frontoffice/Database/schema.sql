-- Schema of the MySQL/MariaDB database `webdb` (the branch Factory uses for the instance "webdb").
-- Load it into an empty database, e.g. with db/setup.sh:
--   mariadb webdb < src/main/resources/frontoffice/Database/schema.sql
-- The server must run with lower_case_table_names=1: the classes write table names in mixed case.
-- One table per DBObject class (column names as in the classes' insert, update and select
-- statements), plus dbkey/getdbkey for the keys, dbversion, and the rows needed to log in.

SET NAMES utf8mb4;

-- Keys: Factory.getSelectMySQLID runs "SELECT getdbkey('<table>')". DBKeyGenerator then hands out
-- the ten keys below the returned value (returned - 10 ... returned - 1). dbkey.id holds the
-- highest key handed out so far, the same value Factory.initMySQLTableID writes (max ID, at least
-- 1000). So each call moves id on by 10 and returns id + 1: with id 1000 the keys are 1001..1010.
CREATE TABLE dbkey (
  name VARCHAR(64) NOT NULL,
  id BIGINT NOT NULL DEFAULT 1000,
  PRIMARY KEY (name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DELIMITER //
CREATE FUNCTION getdbkey(pname VARCHAR(64)) RETURNS BIGINT
  NOT DETERMINISTIC
  MODIFIES SQL DATA
BEGIN
  DECLARE v BIGINT;
  -- a name without an entry starts at 1000, like initMySQLTableID
  INSERT IGNORE INTO dbkey (name, id) VALUES (LOWER(pname), 1000);
  UPDATE dbkey SET id = id + 10 WHERE name = LOWER(pname);
  SELECT id INTO v FROM dbkey WHERE name = LOWER(pname);
  RETURN v + 1;
END//
DELIMITER ;

-- Factory.getDBVersion / getDBVersionFirst / setDBVersion
CREATE TABLE dbversion (
  dbversionID BIGINT NOT NULL,
  TimeStamp DATETIME,
  PRIMARY KEY (dbversionID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/AddressBook/Address.java
CREATE TABLE address (
  addressID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  Street VARCHAR(255),
  City VARCHAR(255),
  PostalCode VARCHAR(255),
  State VARCHAR(255),
  TelePhone VARCHAR(255),
  Fax VARCHAR(255),
  EMail VARCHAR(255),
  FirstName VARCHAR(255),
  LastName VARCHAR(255),
  DBUserID BIGINT,
  Firma VARCHAR(255),
  PRIMARY KEY (addressID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/AddressBook/AddressDataSource.java
CREATE TABLE addressdatasource (
  addressdatasourceID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  AddressID BIGINT,
  SourceAddressID BIGINT,
  Type INT,
  ValidFrom DATETIME,
  ValidTill DATETIME,
  MediumId BIGINT,
  ClearingPointID BIGINT,
  MeasurePosID BIGINT,
  ChannelID BIGINT,
  ViewType INT,
  ViewUnit VARCHAR(255),
  ViewFactor DOUBLE,
  MBusDeviceID BIGINT,
  MBusType INT,
  PRIMARY KEY (addressdatasourceID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Common/Analyses.java
CREATE TABLE analyses (
  analysesID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  Type INT,
  ChannelID BIGINT,
  DBUserID BIGINT,
  PRIMARY KEY (analysesID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Common/AnalysesData.java
CREATE TABLE analysesdata (
  analysesdataID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  AnalysesID BIGINT,
  Month DATETIME,
  Work DOUBLE,
  currentPower DOUBLE,
  changedPower DOUBLE,
  lowering DOUBLE,
  costPower DOUBLE,
  economyPercent DOUBLE,
  economy DOUBLE,
  deliveryCosts DOUBLE,
  currentWorkPrice DOUBLE,
  changedWorkPrice DOUBLE,
  currentHours DOUBLE,
  changedHours DOUBLE,
  LoweringCount DOUBLE,
  PRIMARY KEY (analysesdataID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Balance/Balance.java
CREATE TABLE balance (
  balanceID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  parentID BIGINT,
  type INT,
  FromTime DATETIME,
  TillTime DATETIME,
  StructureID BIGINT,
  MediumID BIGINT,
  NetID BIGINT,
  PRIMARY KEY (balanceID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Balance/BalanceObject.java
CREATE TABLE balanceobject (
  balanceobjectID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  BalanceID BIGINT,
  FromTime DATETIME,
  TillTime DATETIME,
  Value DOUBLE,
  CorrectedValue DOUBLE,
  CalcValue DOUBLE,
  StructureDataSourceID BIGINT,
  MeasurePosID BIGINT,
  Type INT,
  PRIMARY KEY (balanceobjectID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Clearing/Billing.java
CREATE TABLE billing (
  billingID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  DBUserID BIGINT,
  FromTime DATETIME,
  TillTime DATETIME,
  AddressID BIGINT,
  ClearingPointID BIGINT,
  Type INT,
  BillingNr BIGINT,
  StructureID BIGINT,
  PRIMARY KEY (billingID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Clearing/BillingSource.java
CREATE TABLE billingsource (
  billingsourceID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  BillingID BIGINT,
  ChannelID BIGINT,
  MeasurePosID BIGINT,
  Type INT,
  ContractID BIGINT,
  FromTime DATETIME,
  TillTime DATETIME,
  ValueHT DOUBLE,
  ValueNT DOUBLE,
  PriceHT DOUBLE,
  PriceNT DOUBLE,
  FromDataSetID BIGINT,
  TillDataSetID BIGINT,
  CostHT DOUBLE,
  CostNT DOUBLE,
  Factor DOUBLE,
  Tax DOUBLE,
  ErrorCode INT,
  IsIn TINYINT(1),
  PRIMARY KEY (billingsourceID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Common/Bookmark.java
CREATE TABLE bookmark (
  bookmarkID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  Type INT,
  DBUserID BIGINT,
  CreateTime DATETIME,
  DBObjectType INT,
  DBObjectID BIGINT,
  Stored TINYINT(1),
  PosX INT,
  PosY INT,
  Width INT,
  Height INT,
  PRIMARY KEY (bookmarkID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Communication/Channel.java
CREATE TABLE channel (
  channelID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  DeviceID BIGINT,
  ChannelNr INT,
  Factor DOUBLE,
  MediumID BIGINT,
  Period DECIMAL(30,8),
  ValueMin DOUBLE,
  ValueMax DOUBLE,
  Type INT,
  OverFlow DOUBLE,
  WebDisabled TINYINT(1),
  WebFactor DOUBLE,
  WebUnit VARCHAR(255),
  WebPowerUnit VARCHAR(255),
  FreeUnit VARCHAR(255),
  Obis VARCHAR(255),
  WebDisablePower TINYINT(1),
  ValueOffset DOUBLE,
  CurveID BIGINT,
  Hidden TINYINT(1),
  MeterName VARCHAR(255),
  MeasureTypeID BIGINT,
  ImportName VARCHAR(255),
  ChannelAddress VARCHAR(255),
  IsRemote TINYINT(1),
  allowNegativeMeterCount TINYINT(1),
  Status INT,
  ShortName VARCHAR(255),
  calibrationTime DATETIME,
  Color VARCHAR(255),
  Remark TEXT,
  MinMonthDate DATETIME,
  MaxMonthDate DATETIME,
  LastMonthUpdate DATETIME,
  PRIMARY KEY (channelID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Agreement/ChannelContractRel.java
CREATE TABLE channelcontractrel (
  channelcontractrelID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  ContractID BIGINT,
  ChannelID BIGINT,
  ValidFrom DATETIME,
  ValidTill DATETIME,
  PRIMARY KEY (channelcontractrelID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Communication/ChannelData.java
CREATE TABLE channeldata (
  DataSetID BIGINT,
  ChannelNr INT,
  Value DOUBLE,
  Type INT,
  CorrectedValue DOUBLE,
  CorrectedType INT,
  PRIMARY KEY (DataSetID, ChannelNr)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Communication/ChannelMBusRel.java
CREATE TABLE channelmbusrel (
  channelmbusrelID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  MBusDeviceID BIGINT,
  ChannelID BIGINT,
  Position INT,
  ValidFrom DATETIME,
  PRIMARY KEY (channelmbusrelID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Communication/ChannelMeterRel.java
CREATE TABLE channelmeterrel (
  channelmeterrelID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  MeterID BIGINT,
  ChannelID BIGINT,
  ValidFrom DATETIME,
  PRIMARY KEY (channelmeterrelID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Meter/CheckDate.java
CREATE TABLE checkdate (
  checkdateID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  MeterID BIGINT,
  Type INT,
  CheckDate DATETIME,
  MeterDataID BIGINT,
  PRIMARY KEY (checkdateID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Communication/ClearingData.java
CREATE TABLE clearingdata (
  clearingdataID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  ClearingSetID BIGINT,
  Obis VARCHAR(255),
  Value DOUBLE,
  text VARCHAR(255),
  PhaseState INT,
  PRIMARY KEY (clearingdataID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Clearing/ClearingGroup.java
CREATE TABLE clearinggroup (
  clearinggroupID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  ParentID BIGINT,
  DBUserID BIGINT,
  PRIMARY KEY (clearinggroupID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Clearing/ClearingPoint.java
CREATE TABLE clearingpoint (
  clearingpointID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  ClearingGroupID BIGINT,
  Period INT,
  DBUserID BIGINT,
  ReportHead TEXT,
  ReportFeed TEXT,
  Street VARCHAR(255),
  City VARCHAR(255),
  PostalCode VARCHAR(255),
  TelePhone VARCHAR(255),
  Fax VARCHAR(255),
  EMail VARCHAR(255),
  FirstName VARCHAR(255),
  LastName VARCHAR(255),
  Firma VARCHAR(255),
  PRIMARY KEY (clearingpointID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Communication/ClearingSet.java
CREATE TABLE clearingset (
  clearingsetID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  DeviceID BIGINT,
  Year INT,
  Month INT,
  Period INT,
  Status INT,
  PRIMARY KEY (clearingsetID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Agreement/CO2Value.java
CREATE TABLE co2value (
  co2valueID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  ContractID BIGINT,
  Value DOUBLE,
  ValidFrom DATETIME,
  PRIMARY KEY (co2valueID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Communication/Computer.java
CREATE TABLE computer (
  computerID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  IP VARCHAR(255),
  PRIMARY KEY (computerID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Agreement/Contract.java
CREATE TABLE contract (
  contractID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  ContractGroupID BIGINT,
  DBUserID BIGINT,
  Type INT,
  Tax DOUBLE,
  IsDefault TINYINT(1),
  CO2Factor DOUBLE,
  PRIMARY KEY (contractID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Agreement/ContractGroup.java
CREATE TABLE contractgroup (
  contractgroupID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  ParentID BIGINT,
  MediumID BIGINT,
  DBUserID BIGINT,
  PRIMARY KEY (contractgroupID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Agreement/ContractTariffRel.java
CREATE TABLE contracttariffrel (
  contracttariffrelID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  ContractID BIGINT,
  TariffID BIGINT,
  DBCalendarID BIGINT,
  ValidFrom DATETIME,
  ValidTill DATETIME,
  PRIMARY KEY (contracttariffrelID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Clearing/CPDataSource.java
CREATE TABLE cpdatasource (
  cpdatasourceID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  ClearingPointID BIGINT,
  MeasurePosID BIGINT,
  IsActive TINYINT(1),
  Type INT,
  ValidFrom DATETIME,
  ValidTill DATETIME,
  Percents DOUBLE,
  MediumId BIGINT,
  ChannelID BIGINT,
  ViewType INT,
  ViewUnit VARCHAR(255),
  ViewFactor DOUBLE,
  MBusDeviceID BIGINT,
  MBusType INT,
  PRIMARY KEY (cpdatasourceID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Curve/Curve.java
CREATE TABLE curve (
  curveID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  CurveGroupID BIGINT,
  Type INT,
  PRIMARY KEY (curveID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Curve/CurveData.java
CREATE TABLE curvedata (
  curvedataID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  CurveID BIGINT,
  Value DOUBLE,
  DayType INT,
  PRIMARY KEY (curvedataID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Curve/CurveGroup.java
CREATE TABLE curvegroup (
  curvegroupID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  parentID BIGINT,
  DBUserID BIGINT,
  PRIMARY KEY (curvegroupID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Communication/DataSet.java
CREATE TABLE dataset (
  datasetID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  DeviceID BIGINT,
  Period INT,
  Status INT,
  PRIMARY KEY (datasetID),
  UNIQUE KEY uix_dataset (DeviceID, TimeStamp, Period)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Common/DBCalendar.java
CREATE TABLE dbcalendar (
  dbcalendarID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  Type INT,
  PRIMARY KEY (dbcalendarID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Common/DBCalendarDay.java
CREATE TABLE dbcalendarday (
  dbcalendardayID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  DBCalendarID BIGINT,
  Type INT,
  Year INT,
  Month INT,
  Day INT,
  PRIMARY KEY (dbcalendardayID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Common/DBChart.java
CREATE TABLE dbchart (
  dbchartID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  Type INT,
  TimeType INT,
  Period INT,
  FromTime DATETIME,
  TillTime DATETIME,
  DBUserID BIGINT,
  Power TINYINT(1),
  Title TEXT,
  PRIMARY KEY (dbchartID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Common/DBChartObject.java
CREATE TABLE dbchartobject (
  dbchartobjectID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  DBChartID BIGINT,
  ObjectTypeID INT,
  ObjectID BIGINT,
  SortNo INT,
  timetype INT,
  PRIMARY KEY (dbchartobjectID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Security/DBGroup.java
CREATE TABLE dbgroup (
  dbgroupID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  ParentID BIGINT,
  Type INT,
  Special INT,
  CanWrite TINYINT(1),
  PictureID BIGINT,
  PRIMARY KEY (dbgroupID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Licence/DBLicence.java
CREATE TABLE dblicence (
  dblicenceID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  data LONGBLOB,
  PRIMARY KEY (dblicenceID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Communication/DBModem.java
CREATE TABLE dbmodem (
  dbmodemID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  PortName VARCHAR(255),
  FileName TEXT,
  FirstInit VARCHAR(255),
  SecInit VARCHAR(255),
  ThirdInit VARCHAR(255),
  OwnTelephone VARCHAR(255),
  PortType INT,
  Baud INT,
  Bit INT,
  Parity INT,
  IsActive TINYINT(1),
  Type INT,
  ComputerID BIGINT,
  UseDSR TINYINT(1),
  UseRTS TINYINT(1),
  PRIMARY KEY (dbmodemID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Common/DBNetFile.java
CREATE TABLE dbnetfile (
  dbnetfileID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  Type INT,
  PRIMARY KEY (dbnetfileID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Security/DBProperty.java
CREATE TABLE dbproperty (
  dbpropertyID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  DBUserID BIGINT,
  ObjectType INT,
  ObjectID BIGINT,
  CanRead TINYINT(1),
  CanWrite TINYINT(1),
  PRIMARY KEY (dbpropertyID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Security/DBUser.java
CREATE TABLE dbuser (
  dbuserID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  DBGroupID BIGINT,
  Login VARCHAR(255),
  Password VARCHAR(255),
  Locale VARCHAR(255),
  Active TINYINT(1),
  Special INT,
  CanWrite TINYINT(1),
  Street VARCHAR(255),
  City VARCHAR(255),
  PostalCode VARCHAR(255),
  State VARCHAR(255),
  TelePhone VARCHAR(255),
  Fax VARCHAR(255),
  EMail VARCHAR(255),
  FirstName VARCHAR(255),
  LastName VARCHAR(255),
  bequeath TINYINT(1),
  LastIP VARCHAR(255),
  CreatorID BIGINT,
  Passwordtype INT,
  LastPasswordChange DATETIME,
  RequestCount INT,
  PRIMARY KEY (dbuserID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Security/DBUserFolder.java
CREATE TABLE dbuserfolder (
  dbuserfolderID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  DBUserID BIGINT,
  Path TEXT,
  CanWrite TINYINT(1),
  PRIMARY KEY (dbuserfolderID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Security/DBUserLocation.java
CREATE TABLE dbuserlocation (
  dbuserlocationID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  DBUserID BIGINT,
  PRIMARY KEY (dbuserlocationID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Security/DBUserLocationRel.java
CREATE TABLE dbuserlocationrel (
  dbuserlocationrelID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  DBUserID BIGINT,
  DBUserLocationID BIGINT,
  UserViewID BIGINT,
  PRIMARY KEY (dbuserlocationrelID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Activity/DBWatch.java
CREATE TABLE dbwatch (
  dbwatchID BIGINT NOT NULL,
  Name VARCHAR(1000),
  Description TEXT,
  TimeStamp DATETIME,
  Counter BIGINT,
  TimeUsed BIGINT,
  PRIMARY KEY (dbwatchID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Communication/Device.java
CREATE TABLE device (
  deviceID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  DeviceLocationID BIGINT,
  Period INT,
  ShortName VARCHAR(255),
  ImportDir TEXT,
  sourceHost VARCHAR(255),
  sourceName VARCHAR(255),
  SourceInstance VARCHAR(255),
  SourceUser VARCHAR(255),
  SourcePassword VARCHAR(255),
  SourceID VARCHAR(255),
  type INT,
  PortName VARCHAR(255),
  ComLine VARCHAR(255),
  ComPort INT,
  Active TINYINT(1),
  SubType INT,
  LastCall DATETIME,
  LastSync DATETIME,
  FTPHost VARCHAR(255),
  FTPUser VARCHAR(255),
  FTPPassword VARCHAR(255),
  FTPPort INT,
  LastMBusCall DATETIME,
  SyncChannel TINYINT(1),
  ImportGMTOffset DECIMAL(30,8),
  ImportName VARCHAR(255),
  ShowAllChannels TINYINT(1),
  Rechenwerk VARCHAR(255),
  PrimaryAddress INT,
  SecAddress VARCHAR(255),
  Manufactor VARCHAR(255),
  ToDelete TINYINT(1),
  MeterName VARCHAR(255),
  CompressDays INT,
  CompressPeriod INT,
  Status INT,
  MBusMedium INT,
  PictureID BIGINT,
  Maintenance DATETIME,
  ChannelCheckTime DATETIME,
  RetryCount BIGINT,
  PRIMARY KEY (deviceID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Communication/DeviceError.java
CREATE TABLE deviceerror (
  deviceerrorID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  DeviceID BIGINT,
  RetryCount BIGINT,
  StatusError BIGINT,
  PRIMARY KEY (deviceerrorID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Communication/DeviceLocation.java
CREATE TABLE devicelocation (
  devicelocationID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  Street VARCHAR(255),
  City VARCHAR(255),
  PostalCode VARCHAR(255),
  State VARCHAR(255),
  TelePhone VARCHAR(255),
  Fax VARCHAR(255),
  EMail VARCHAR(255),
  FirstName VARCHAR(255),
  LastName VARCHAR(255),
  DBUserID BIGINT,
  SecName VARCHAR(255),
  ImportName VARCHAR(255),
  Firma VARCHAR(255),
  ParentID BIGINT,
  Latitude DOUBLE,
  Longitude DOUBLE,
  PRIMARY KEY (devicelocationID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Communication/DevicePara.java
CREATE TABLE devicepara (
  deviceparaID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  DeviceID BIGINT,
  Value TEXT,
  Type INT,
  PRIMARY KEY (deviceparaID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Communication/DevicePicture.java
CREATE TABLE devicepicture (
  devicepictureID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  PosX INT,
  PosY INT,
  Width INT,
  Height INT,
  DeviceID BIGINT,
  MeterDataID BIGINT,
  type INT,
  data LONGBLOB,
  PRIMARY KEY (devicepictureID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Communication/DeviceState.java
CREATE TABLE devicestate (
  devicestateID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  DeviceID BIGINT,
  VersionNr VARCHAR(255),
  SerialNr VARCHAR(255),
  SumWea INT,
  SumMessage INT,
  DeviceTime DATETIME,
  FirstPeriod DATETIME,
  LastPeriod DATETIME,
  PRIMARY KEY (devicestateID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/EventType.java
CREATE TABLE eventtype (
  eventtypeID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  fileName TEXT,
  EMail VARCHAR(255),
  Type INT,
  RetryTime INT,
  ClassName VARCHAR(255),
  PRIMARY KEY (eventtypeID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Structure/FactorData.java
CREATE TABLE factordata (
  factordataID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  FactorGroupID BIGINT,
  ValidFrom DATETIME,
  Value DOUBLE,
  PRIMARY KEY (factordataID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Structure/FactorGroup.java
CREATE TABLE factorgroup (
  factorgroupID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  parentID BIGINT,
  type INT,
  DBUserID BIGINT,
  PRIMARY KEY (factorgroupID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Common/FODocument.java
CREATE TABLE fodocument (
  fodocumentID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  PRIMARY KEY (fodocumentID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Common/FODocumentVersion.java
CREATE TABLE fodocumentversion (
  fodocumentversionID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  FileSize BIGINT,
  FileDate DATETIME,
  FODocumentID BIGINT,
  DBUserID BIGINT,
  data LONGBLOB,
  PRIMARY KEY (fodocumentversionID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Structure/GradTag.java
CREATE TABLE gradtag (
  gradtagID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  PostalCode INT,
  City VARCHAR(255),
  parentID BIGINT,
  DataFrom DATETIME,
  DataTill DATETIME,
  ChannelID BIGINT,
  PRIMARY KEY (gradtagID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Structure/GradTagData.java
CREATE TABLE gradtagdata (
  gradtagdataID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  GradTagID BIGINT,
  gradtagzahl DOUBLE,
  heizgradtage DOUBLE,
  temperatur DOUBLE,
  temperaturHeiztage DOUBLE,
  gradtagzahlAVG DOUBLE,
  heizgradtageAVG DOUBLE,
  temperaturAVG DOUBLE,
  temperaturHeiztageAVG DOUBLE,
  PRIMARY KEY (gradtagdataID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Service/ImportJob.java
CREATE TABLE importjob (
  importjobID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  DBUserID BIGINT,
  Type INT,
  SourceHost VARCHAR(255),
  sourceInstance VARCHAR(255),
  sourceUser VARCHAR(255),
  sourcePassword VARCHAR(255),
  sourceFolder TEXT,
  sourceName VARCHAR(255),
  sourcePort INT,
  PRIMARY KEY (importjobID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Service/Job.java
CREATE TABLE job (
  jobID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  Type INT,
  Period INT,
  Day INT,
  Hour INT,
  Minute INT,
  DeviceID BIGINT,
  ReportID BIGINT,
  MonitoringID BIGINT,
  LastTime DATETIME,
  ComputerID BIGINT,
  IsActive TINYINT(1),
  DeviceLocationID BIGINT,
  NextTime DATETIME,
  TryCount INT,
  ValidFrom DATETIME,
  ValidTill DATETIME,
  ImportJobID BIGINT,
  PRIMARY KEY (jobID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Service/JobLog.java
CREATE TABLE joblog (
  joblogID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  JobID BIGINT,
  Type INT,
  Message TEXT,
  DBUserID BIGINT,
  ConnectTime BIGINT,
  TransferredBytes BIGINT,
  PRIMARY KEY (joblogID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Service/JobObject.java
CREATE TABLE jobobject (
  jobobjectID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  JobID BIGINT,
  PRIMARY KEY (jobobjectID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Service/JobRequest.java
CREATE TABLE jobrequest (
  jobrequestID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  Type INT,
  Status INT,
  DeviceID BIGINT,
  FromTime DATETIME,
  TillTime DATETIME,
  DBUserID BIGINT,
  PRIMARY KEY (jobrequestID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Service/JobRequestPara.java
CREATE TABLE jobrequestpara (
  jobrequestparaID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  JobRequestID BIGINT,
  Type INT,
  ValueBoolean TINYINT(1),
  ValueInteger INT,
  ValueLong BIGINT,
  ValueDouble DOUBLE,
  ValueTime DATETIME,
  ValueString TEXT,
  DBUserID BIGINT,
  PRIMARY KEY (jobrequestparaID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Communication/LastData.java
CREATE TABLE lastdata (
  lastdataID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  DeviceID BIGINT,
  ChannelNr INT,
  Value DOUBLE,
  ValueText TEXT,
  ValueBefore DOUBLE,
  TimeBefore DATETIME,
  LastTime DATETIME,
  Period INT,
  Status INT,
  PRIMARY KEY (lastdataID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/LastOption.java
CREATE TABLE lastoption (
  lastoptionID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  ClassName VARCHAR(255),
  StringValue TEXT,
  IntValue INT,
  DBUserID BIGINT,
  ComputerIP VARCHAR(255),
  PRIMARY KEY (lastoptionID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Common/MailLog.java
CREATE TABLE maillog (
  maillogID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  Status INT,
  MonitoringID BIGINT,
  ReportID BIGINT,
  targetAddress TEXT,
  Subject TEXT,
  ErrorText TEXT,
  PRIMARY KEY (maillogID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Common/MarkFile.java
CREATE TABLE markfile (
  markfileID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  Hash BIGINT,
  DeviceID BIGINT,
  PRIMARY KEY (markfileID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Communication/MBusData.java
CREATE TABLE mbusdata (
  mbusdataID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  deviceID BIGINT,
  MBusDeviceID BIGINT,
  dataTime DATETIME,
  Position INT,
  value DOUBLE,
  factor DOUBLE,
  dif INT,
  dife INT,
  vif INT,
  vife INT,
  mBusType INT,
  Unit VARCHAR(255),
  PRIMARY KEY (mbusdataID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Communication/MBusDevice.java
CREATE TABLE mbusdevice (
  mbusdeviceID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  DeviceID BIGINT,
  Position INT,
  SerialNr VARCHAR(255),
  Manufactor VARCHAR(255),
  CounterNr INT,
  CreationTime DATETIME,
  Address VARCHAR(255),
  PRIMARY KEY (mbusdeviceID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Measure/MeasurePos.java
CREATE TABLE measurepos (
  measureposID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  NetID BIGINT,
  IsIn TINYINT(1),
  Period INT,
  Type INT,
  ValueMin DOUBLE,
  ValueMax DOUBLE,
  DBUserID BIGINT,
  DifYear INT,
  DifMonth INT,
  DifWeek INT,
  DifDay INT,
  DifHour INT,
  DifMinute INT,
  AddressID BIGINT,
  MediumID BIGINT,
  StructureID BIGINT,
  CurveID BIGINT,
  MeasureTypeID BIGINT,
  ImportName VARCHAR(255),
  CacheFrom DATETIME,
  CacheTill DATETIME,
  CacheState INT,
  IsWorkingPeriod TINYINT(1),
  IsMeterCount TINYINT(1),
  CheckValue TINYINT(1),
  FactorGroupID BIGINT,
  UseTimerange TINYINT(1),
  Color VARCHAR(255),
  OnlyTillValid TINYINT(1),
  StorageMax DOUBLE,
  SubUnit VARCHAR(255),
  MinMonthDate DATETIME,
  MaxMonthDate DATETIME,
  LastMonthUpdate DATETIME,
  PRIMARY KEY (measureposID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Measure/MeasureType.java
CREATE TABLE measuretype (
  measuretypeID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  Type INT,
  PRIMARY KEY (measuretypeID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Measure/Medium.java
CREATE TABLE medium (
  mediumID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  Type INT,
  CanSum TINYINT(1),
  Unit VARCHAR(255),
  PowerUnit VARCHAR(255),
  Color1 VARCHAR(255),
  Color2 VARCHAR(255),
  Color3 VARCHAR(255),
  PRIMARY KEY (mediumID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Meter/Meter.java
CREATE TABLE meter (
  meterID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  MeterTypeID BIGINT,
  DBUserID BIGINT,
  MediumID BIGINT,
  OverFlow DOUBLE,
  ImportRoot TEXT,
  meterNumber VARCHAR(255),
  validFrom DATETIME,
  impulseFactor DOUBLE,
  ImportName VARCHAR(255),
  street VARCHAR(255),
  city VARCHAR(255),
  postalCode VARCHAR(255),
  state VARCHAR(255),
  customerNr VARCHAR(255),
  firstName VARCHAR(255),
  lastName VARCHAR(255),
  DeviceID BIGINT,
  Position INT,
  PRIMARY KEY (meterID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Agreement/MeterContractRel.java
CREATE TABLE metercontractrel (
  metercontractrelID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  ContractID BIGINT,
  MeterID BIGINT,
  ValidFrom DATETIME,
  ValidTill DATETIME,
  PRIMARY KEY (metercontractrelID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Meter/MeterData.java
CREATE TABLE meterdata (
  meterdataID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  MeterID BIGINT,
  Value DOUBLE,
  MeterCount DOUBLE,
  Type INT,
  PRIMARY KEY (meterdataID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Meter/MeterType.java
CREATE TABLE metertype (
  metertypeID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  Type INT,
  PreDigits INT,
  PastDigits INT,
  ImportName VARCHAR(255),
  PRIMARY KEY (metertypeID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Monitoring/Monitoring.java
CREATE TABLE monitoring (
  monitoringID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  Type INT,
  DBUserID BIGINT,
  RetryTime INT,
  FileName TEXT,
  FirstEMail TEXT,
  SecEMail TEXT,
  Para TEXT,
  SourceJobID BIGINT,
  UseTimeRange TINYINT(1),
  MailSubject TEXT,
  MailTemplate TEXT,
  MailSubjectError TEXT,
  TextError TEXT,
  TextOK TEXT,
  separetedMail TINYINT(1),
  PRIMARY KEY (monitoringID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Monitoring/MonitoringEvent.java
CREATE TABLE monitoringevent (
  monitoringeventID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  NodeGroup VARCHAR(255),
  Node VARCHAR(255),
  Leaf VARCHAR(255),
  Type INT,
  EventTime DATETIME,
  Value DOUBLE,
  MeasurePosID BIGINT,
  ChannelID BIGINT,
  MonitoringID BIGINT,
  DeviceID BIGINT,
  Status INT,
  StructureID BIGINT,
  MonitoringObjectID BIGINT,
  StructureDataSourceID BIGINT,
  PRIMARY KEY (monitoringeventID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Monitoring/MonitoringLP.java
CREATE TABLE monitoringlp (
  monitoringlpID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  MonitoringID BIGINT,
  MonitoringObjectID BIGINT,
  Type INT,
  Value DOUBLE,
  PRIMARY KEY (monitoringlpID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Monitoring/MonitoringObject.java
CREATE TABLE monitoringobject (
  monitoringobjectID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  MonitoringID BIGINT,
  ObjectTypeID INT,
  ObjectID BIGINT,
  SortNo INT,
  LastCheck DATETIME,
  nameInTemplate VARCHAR(255),
  PRIMARY KEY (monitoringobjectID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Communication/MonthValue.java
CREATE TABLE monthvalue (
  monthvalueID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  ChannelID BIGINT,
  MeasurePosID BIGINT,
  Value DOUBLE,
  ValueMin DOUBLE,
  ValueMax DOUBLE,
  ValueAvg DOUBLE,
  PRIMARY KEY (monthvalueID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Measure/MPCache.java
CREATE TABLE mpcache (
  mpcacheID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  MeasurePosID BIGINT,
  Value DOUBLE,
  PRIMARY KEY (mpcacheID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Agreement/MPContractRel.java
CREATE TABLE mpcontractrel (
  mpcontractrelID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  ContractID BIGINT,
  MeasurePosID BIGINT,
  ValidFrom DATETIME,
  ValidTill DATETIME,
  PRIMARY KEY (mpcontractrelID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Measure/MPDataSource.java
CREATE TABLE mpdatasource (
  mpdatasourceID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  MeasurePosID BIGINT,
  SourceMeasurePosID BIGINT,
  ChannelID BIGINT,
  IsIn TINYINT(1),
  Type INT,
  ValidFrom DATETIME,
  ValidTill DATETIME,
  FixValue DOUBLE,
  Formula TEXT,
  MeterID BIGINT,
  PRIMARY KEY (mpdatasourceID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Measure/MPFactor.java
CREATE TABLE mpfactor (
  mpfactorID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  MeasurePosID BIGINT,
  ValidFrom DATETIME,
  Value DOUBLE,
  PRIMARY KEY (mpfactorID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Measure/MPFormula.java
CREATE TABLE mpformula (
  mpformulaID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  MPDataSourceID BIGINT,
  MeasurePosID BIGINT,
  ChannelID BIGINT,
  structureRatioRelID BIGINT,
  PRIMARY KEY (mpformulaID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Measure/MPSourceData.java
CREATE TABLE mpsourcedata (
  mpsourcedataID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  MPDataSourceID BIGINT,
  Value DOUBLE,
  MeterCount DOUBLE,
  Type INT,
  PRIMARY KEY (mpsourcedataID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Measure/MPTimeRange.java
CREATE TABLE mptimerange (
  mptimerangeID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  MeasurePosID BIGINT,
  DayType INT,
  FromHour INT,
  FromMinute INT,
  TillHour INT,
  TillMinute INT,
  IsActive TINYINT(1),
  PRIMARY KEY (mptimerangeID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Security/NameRight.java
CREATE TABLE nameright (
  namerightID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  Type INT,
  DBUserID BIGINT,
  uniqueID INT,
  DBGroupID BIGINT,
  PRIMARY KEY (namerightID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Measure/Net.java
CREATE TABLE net (
  netID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  MediumID BIGINT,
  ParentID BIGINT,
  DBUserID BIGINT,
  PRIMARY KEY (netID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Common/ObjectInfo.java
CREATE TABLE objectinfo (
  objectinfoID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  DBUserID BIGINT,
  DeviceID BIGINT,
  MonitoringID BIGINT,
  ContractID BIGINT,
  MeasurePosID BIGINT,
  ReportID BIGINT,
  ClearingPointID BIGINT,
  MeterID BIGINT,
  StructureID BIGINT,
  ChannelID BIGINT,
  NetID BIGINT,
  PRIMARY KEY (objectinfoID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Online/OnlineGroup.java
CREATE TABLE onlinegroup (
  onlinegroupID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  WindowX INT,
  WindowY INT,
  WindowWidth INT,
  WindowHeight INT,
  Property TEXT,
  Type INT,
  PictureID BIGINT,
  PRIMARY KEY (onlinegroupID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Online/OnlineSource.java
CREATE TABLE onlinesource (
  onlinesourceID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  OnlineGroupID BIGINT,
  ChannelID BIGINT,
  Factor DOUBLE,
  TimeBase INT,
  Unit VARCHAR(255),
  ValueMin DOUBLE,
  ValueMax DOUBLE,
  MeasurePosID BIGINT,
  StructureDataSourceID BIGINT,
  PosX INT,
  PosY INT,
  Width INT,
  Height INT,
  ShowPower TINYINT(1),
  RangeMin DOUBLE,
  RangeMax DOUBLE,
  PRIMARY KEY (onlinesourceID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Communication/OPCVariable.java
CREATE TABLE opcvariable (
  opcvariableID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  ParentID BIGINT,
  DeviceLocationID BIGINT,
  DeviceID BIGINT,
  EventTime DATETIME,
  Type INT,
  State INT,
  value TEXT,
  PRIMARY KEY (opcvariableID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Common/Picture.java
CREATE TABLE picture (
  pictureID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  PosX INT,
  PosY INT,
  Width INT,
  Height INT,
  ReportID BIGINT,
  UserViewID BIGINT,
  DBGroupID BIGINT,
  DeviceID BIGINT,
  data LONGBLOB,
  PRIMARY KEY (pictureID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Agreement/Price.java
CREATE TABLE price (
  priceID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  ContractID BIGINT,
  Type INT,
  Value DOUBLE,
  ValidFrom DATETIME,
  TillValue DECIMAL(30,8),
  PRIMARY KEY (priceID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Structure/Ratio.java
CREATE TABLE ratio (
  ratioID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  parentID BIGINT,
  type INT,
  Unit VARCHAR(255),
  DBUserID BIGINT,
  PRIMARY KEY (ratioID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Reporting/Report.java
CREATE TABLE report (
  reportID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  Type INT,
  TimeType INT,
  FileType INT,
  Period INT,
  FromTime DATETIME,
  TillTime DATETIME,
  DBUserID BIGINT,
  DirName TEXT,
  FirstEMail TEXT,
  SecEMail TEXT,
  OneFile TINYINT(1),
  Para TEXT,
  LastTime DATETIME,
  PictureID BIGINT,
  SecPictureID BIGINT,
  Title TEXT,
  SubTitle TEXT,
  Header TEXT,
  Footer TEXT,
  NameDateFormat VARCHAR(255),
  NameType INT,
  NameDateType INT,
  Digits INT,
  ReportGroupID BIGINT,
  Days INT,
  Data LONGBLOB,
  PRIMARY KEY (reportID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Reporting/ReportGroup.java
CREATE TABLE reportgroup (
  reportgroupID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  ParentID BIGINT,
  ReportType INT,
  PRIMARY KEY (reportgroupID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Reporting/ReportItem.java
CREATE TABLE reportitem (
  reportitemID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  ReportID BIGINT,
  ObjectTypeID INT,
  ObjectID BIGINT,
  Type INT,
  TimeType INT,
  PRIMARY KEY (reportitemID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Reporting/ReportMedium.java
CREATE TABLE reportmedium (
  reportmediumID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  ReportID BIGINT,
  MediumID BIGINT,
  Unit VARCHAR(255),
  PowerUnit VARCHAR(255),
  Factor DOUBLE,
  PRIMARY KEY (reportmediumID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Reporting/ReportObject.java
CREATE TABLE reportobject (
  reportobjectID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  ReportID BIGINT,
  ObjectTypeID INT,
  ObjectID BIGINT,
  SortNo INT,
  TargetFolder VARCHAR(255),
  PercentValue DOUBLE,
  PRIMARY KEY (reportobjectID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/AddressBook/SourceGroup.java
CREATE TABLE sourcegroup (
  sourcegroupID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  AddressID BIGINT,
  DBUserID BIGINT,
  PRIMARY KEY (sourcegroupID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/AddressBook/SourceObject.java
CREATE TABLE sourceobject (
  sourceobjectID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  SourceGroupID BIGINT,
  AddressDataSourceID BIGINT,
  PRIMARY KEY (sourceobjectID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Structure/Structure.java
CREATE TABLE structure (
  structureID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  Street VARCHAR(255),
  City VARCHAR(255),
  PostalCode VARCHAR(255),
  State VARCHAR(255),
  TelePhone VARCHAR(255),
  Fax VARCHAR(255),
  EMail VARCHAR(255),
  FirstName VARCHAR(255),
  LastName VARCHAR(255),
  DBUserID BIGINT,
  Firma VARCHAR(255),
  parentID BIGINT,
  type INT,
  period INT,
  PictureID BIGINT,
  PosX INT,
  PosY INT,
  SubPictureID BIGINT,
  VisualType INT,
  Visible TINYINT(1),
  ReportHead TEXT,
  ReportFeed TEXT,
  ImportName VARCHAR(255),
  GradTagID BIGINT,
  ShowGradTag TINYINT(1),
  WebURL VARCHAR(255),
  PRIMARY KEY (structureID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Structure/StructureDataSource.java
CREATE TABLE structuredatasource (
  structuredatasourceID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  StructureID BIGINT,
  Type INT,
  ValidFrom DATETIME,
  ValidTill DATETIME,
  MediumId BIGINT,
  MeasurePosID BIGINT,
  ChannelID BIGINT,
  ViewType INT,
  ViewUnit VARCHAR(255),
  ViewFactor DOUBLE,
  FactorGroupID BIGINT,
  SourceServer VARCHAR(255),
  SourceInstance VARCHAR(255),
  SourceUser VARCHAR(255),
  SourcePassword VARCHAR(255),
  ExternID BIGINT,
  MeterID BIGINT,
  PictureID BIGINT,
  VisualType INT,
  ValueMin DOUBLE,
  ValueMax DOUBLE,
  Visible TINYINT(1),
  TextColor VARCHAR(255),
  TextLength INT,
  BalanceType INT,
  CurveID BIGINT,
  ShowName TINYINT(1),
  Position INT,
  MonitorCurveID BIGINT,
  ImportName VARCHAR(255),
  Transparent TINYINT(1),
  BackgroundColor VARCHAR(255),
  BallColor VARCHAR(255),
  LimesValue DOUBLE,
  ReplaceValue DOUBLE,
  color VARCHAR(255),
  PRIMARY KEY (structuredatasourceID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Structure/StructureFODocumentRel.java
CREATE TABLE structurefodocumentrel (
  structurefodocumentrelID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  FODocumentID BIGINT,
  StructureID BIGINT,
  PRIMARY KEY (structurefodocumentrelID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Structure/StructureRatioRel.java
CREATE TABLE structureratiorel (
  structureratiorelID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  RatioID BIGINT,
  StructureID BIGINT,
  PRIMARY KEY (structureratiorelID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Structure/StructureRatioValue.java
CREATE TABLE structureratiovalue (
  structureratiovalueID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  StructureRatioRelID BIGINT,
  ValidFrom DATETIME,
  Value DOUBLE,
  PRIMARY KEY (structureratiovalueID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Structure/StructureValue.java
CREATE TABLE structurevalue (
  structurevalueID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  LastTime DATETIME,
  LastValue DOUBLE,
  StructureDataSourceID BIGINT,
  Hour DOUBLE,
  HourBefore DOUBLE,
  Month DOUBLE,
  MonthBefore DOUBLE,
  Unit VARCHAR(255),
  PRIMARY KEY (structurevalueID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Communication/SV9PollData.java
CREATE TABLE sv9polldata (
  sv9polldataID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  deviceID BIGINT,
  r1 INT,
  r2 INT,
  r3 INT,
  r4 INT,
  r5 INT,
  r6 INT,
  r7 INT,
  r8 INT,
  r9 INT,
  r10 INT,
  r11 INT,
  i1 INT,
  i2 INT,
  L1 TINYINT(1),
  L2 TINYINT(1),
  L3 TINYINT(1),
  PowerOn TINYINT(1),
  Phase1 DOUBLE,
  Phase2 DOUBLE,
  Phase3 DOUBLE,
  Electricity DOUBLE,
  Temperature DOUBLE,
  DeviceState INT,
  ErrorInput INT,
  PRIMARY KEY (sv9polldataID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Communication/SV9State.java
CREATE TABLE sv9state (
  sv9stateID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  deviceID BIGINT,
  r1 INT,
  r2 INT,
  r3 INT,
  r4 INT,
  r5 INT,
  r6 INT,
  r7 INT,
  r8 INT,
  r9 INT,
  r10 INT,
  r11 INT,
  i1 TINYINT(1),
  i2 TINYINT(1),
  PowerOn TINYINT(1),
  DBUserID BIGINT,
  UserIP VARCHAR(255),
  GroupName VARCHAR(255),
  PRIMARY KEY (sv9stateID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/SysPara.java
CREATE TABLE syspara (
  sysparaID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  doubleValue DOUBLE,
  StringValue TEXT,
  IntValue INT,
  BooleanValue TINYINT(1),
  ClassName VARCHAR(255),
  PRIMARY KEY (sysparaID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Agreement/Tariff.java
CREATE TABLE tariff (
  tariffID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  DBUserID BIGINT,
  TariffGroupID BIGINT,
  PRIMARY KEY (tariffID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Agreement/TariffGroup.java
CREATE TABLE tariffgroup (
  tariffgroupID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  ParentID BIGINT,
  DBUserID BIGINT,
  PRIMARY KEY (tariffgroupID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Agreement/TariffTime.java
CREATE TABLE tarifftime (
  tarifftimeID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  TariffID BIGINT,
  Type INT,
  FromTime DATETIME,
  TillTime DATETIME,
  DayType INT,
  PRIMARY KEY (tarifftimeID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Common/Template.java
CREATE TABLE template (
  templateID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  Type INT,
  PRIMARY KEY (templateID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Common/TemplateData.java
CREATE TABLE templatedata (
  templatedataID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  TemplateID BIGINT,
  Position INT,
  DoubleValue DOUBLE,
  BooleanValue TINYINT(1),
  MediumID BIGINT,
  FreeUnit VARCHAR(255),
  MeasureTypeID BIGINT,
  PRIMARY KEY (templatedataID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Monitoring/TimeRange.java
CREATE TABLE timerange (
  timerangeID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  MonitoringID BIGINT,
  DayType INT,
  FromHour INT,
  FromMinute INT,
  TillHour INT,
  TillMinute INT,
  IsActive TINYINT(1),
  PRIMARY KEY (timerangeID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Communication/TwincatLog.java
CREATE TABLE twincatlog (
  twincatlogID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  status INT,
  TerminalName VARCHAR(255),
  TerminalID INT,
  DeviceName VARCHAR(255),
  DeviceID INT,
  ChannelName VARCHAR(255),
  ChannelID INT,
  ValueID INT,
  Value DOUBLE,
  PRIMARY KEY (twincatlogID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/User/UserObject.java
CREATE TABLE userobject (
  userobjectID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  UserViewID BIGINT,
  ObjectTypeID INT,
  ObjectID BIGINT,
  SortNo INT,
  ColorHex VARCHAR(255),
  PRIMARY KEY (userobjectID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/User/UserView.java
CREATE TABLE userview (
  userviewID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  Type INT,
  DBUserLocationID BIGINT,
  Para TEXT,
  PictureID BIGINT,
  Title TEXT,
  IsActive TINYINT(1),
  TimeType INT,
  Period INT,
  SubTitle TEXT,
  PRIMARY KEY (userviewID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Structure/VisualElement.java
CREATE TABLE visualelement (
  visualelementID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  PosX INT,
  PosY INT,
  Width INT,
  Height INT,
  StructureID BIGINT,
  Type INT,
  BGColor INT,
  TextColor INT,
  TextValue TEXT,
  data LONGBLOB,
  PRIMARY KEY (visualelementID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Communication/ViterraTime.java
CREATE TABLE viterratime (
  viterratimeID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  Status INT,
  PRIMARY KEY (viterratimeID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Security/WebSession.java
CREATE TABLE websession (
  websessionID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  DBUserID BIGINT,
  RemoteIP VARCHAR(255),
  LastTime DATETIME,
  PRIMARY KEY (websessionID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Communication/WMZDaten.java
CREATE TABLE wmzdaten (
  wmzdatenID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  PRIMAERADRESSE INT,
  ZAEHLERID VARCHAR(255),
  RECHENWERKSNUMMER VARCHAR(255),
  HERSTELLERKENNUNG VARCHAR(255),
  DATUMWMZ DATETIME,
  ZAEHLERSTAND DOUBLE,
  DURCHFLUSSMAX DOUBLE,
  DURCHFLUSSMIN DOUBLE,
  MONATSENDWERT DOUBLE,
  MONATSENDDATUM DATETIME,
  STICHTAGSWERT DOUBLE,
  STICHTAGSDATUM DATETIME,
  MBusDeviceID BIGINT,
  DeviceID BIGINT,
  Type INT,
  IP VARCHAR(255),
  PRIMARY KEY (wmzdatenID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Common/Wohnung.java
CREATE TABLE wohnung (
  wohnungID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  smartboxAktiv TINYINT(1),
  ipAdresse VARCHAR(255),
  port INT,
  wasserstandPruefungAktiv TINYINT(1),
  mindestVerbrauch DOUBLE,
  ueberwachungszeitraum INT,
  strom1 BIGINT,
  strom2 BIGINT,
  gas1 BIGINT,
  gas2 BIGINT,
  warmwasser1 BIGINT,
  warmwasser2 BIGINT,
  kaltwasser1 BIGINT,
  kaltwasser2 BIGINT,
  grauwasser1 BIGINT,
  grauwasser2 BIGINT,
  ueberwachungsTyp INT,
  wohnungNr INT,
  PRIMARY KEY (wohnungID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- frontoffice/Database/Common/WohnungOPC.java
CREATE TABLE wohnungopc (
  wohnungopcID BIGINT NOT NULL,
  Name VARCHAR(255),
  Description TEXT,
  TimeStamp DATETIME,
  WohnungID BIGINT,
  OPCPath TEXT,
  Value DOUBLE,
  OPCTimestamp DATETIME,
  channelno INT,
  PRIMARY KEY (wohnungopcID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- One dbkey entry per table (channeldata has no key of its own), so Factory.initMySQLTableID
-- finds a row to update for each table.
INSERT INTO dbkey (name, id)
  SELECT LOWER(table_name), 1000 FROM information_schema.tables
  WHERE table_schema = DATABASE() AND table_type = 'BASE TABLE'
    AND LOWER(table_name) NOT IN ('dbkey', 'dbversion', 'channeldata');

-- Rows the program needs to start: the main user (DBCallCenter logs the account web/web in as
-- dbuser 1) and its group of type 1 (DBGroup.ADMINISTRATOR). No dblicence row: demo mode.
INSERT INTO dbgroup (dbgroupID, Name, Description, TimeStamp, ParentID, Type, Special, CanWrite, PictureID)
  VALUES (1, 'Administrator', NULL, NOW(), NULL, 1, 0, 1, NULL);
INSERT INTO dbuser (dbuserID, Name, Description, TimeStamp, DBGroupID, Login, Password, Locale, Active, Special,
    CanWrite, bequeath, CreatorID, Passwordtype, LastPasswordChange, RequestCount)
  VALUES (1, 'web', NULL, NOW(), 1, 'web', 'web', 'de', 1, 0, 1, 0, NULL, 0, NOW(), 0);

-- The built-in media (Medium.STROM = 1 ... Medium.MINUTE = 25). Medium.store only writes types above 999,
-- so these rows come with the schema; medium ID = type. Units with ^ are shown as superscript by Medium.getUnit.
INSERT INTO medium (mediumID, Name, Description, TimeStamp, Type, CanSum, Unit, PowerUnit, Color1, Color2, Color3) VALUES
  (1, 'Strom', NULL, NOW(), 1, 1, 'kWh', 'kW', NULL, NULL, NULL),
  (2, 'Gas', NULL, NOW(), 2, 1, 'Nm^3', 'Nm^3/h', NULL, NULL, NULL),
  (3, 'Wasser', NULL, NOW(), 3, 1, 'm^3', 'm^3/h', NULL, NULL, NULL),
  (4, 'Temperatur', NULL, NOW(), 4, 0, '°C', NULL, NULL, NULL, NULL),
  (5, 'Druckluft', NULL, NOW(), 5, 1, 'Nm^3', 'Nm^3/h', NULL, NULL, NULL),
  (6, 'Dampf', NULL, NOW(), 6, 1, 't', 't/h', NULL, NULL, NULL),
  (7, 'Wärme', NULL, NOW(), 7, 1, 'kWh(th)', 'kW(th)', NULL, NULL, NULL),
  (8, 'Öl', NULL, NOW(), 8, 1, 'l', 'l/h', NULL, NULL, NULL),
  (9, 'Spannung', NULL, NOW(), 9, 0, 'V', NULL, NULL, NULL, NULL),
  (10, 'Stromstärke', NULL, NOW(), 10, 0, 'A', NULL, NULL, NULL, NULL),
  (11, 'Blindarbeit', NULL, NOW(), 11, 1, 'kvarh', 'kvar', NULL, NULL, NULL),
  (12, 'Ein/Aus', NULL, NOW(), 12, 0, 'On/Off', NULL, NULL, NULL, NULL),
  (13, 'Stunden', NULL, NOW(), 13, 1, 'h', NULL, NULL, NULL, NULL),
  (14, 'Druck', NULL, NOW(), 14, 0, 'bar', NULL, NULL, NULL, NULL),
  (15, 'Geschwindigkeit', NULL, NOW(), 15, 0, 'm/s', NULL, NULL, NULL, NULL),
  (16, 'Richtung', NULL, NOW(), 16, 0, '°', NULL, NULL, NULL, NULL),
  (17, 'Gradtagzahl', NULL, NOW(), 17, 1, 'Kd', NULL, NULL, NULL, NULL),
  (18, 'Gas kWh', NULL, NOW(), 18, 1, 'kWh(Gas)', 'kW(Gas)', NULL, NULL, NULL),
  (19, 'Frequenz', NULL, NOW(), 19, 0, 'Hz', NULL, NULL, NULL, NULL),
  (20, 'Kelvin', NULL, NOW(), 20, 0, 'K', NULL, NULL, NULL, NULL),
  (21, 'Scheinarbeit', NULL, NOW(), 21, 1, 'kVAh', 'kVA', NULL, NULL, NULL),
  (22, 'Nummer', NULL, NOW(), 22, 0, 'No', NULL, NULL, NULL, NULL),
  (23, 'Masse', NULL, NOW(), 23, 1, 'kg', 'kg/h', NULL, NULL, NULL),
  (24, 'Meter', NULL, NOW(), 24, 0, 'm', NULL, NULL, NULL, NULL),
  (25, 'Minuten', NULL, NOW(), 25, 1, 'min', NULL, NULL, NULL, NULL);

-- The value-range monitoring restarts a firewall over SSH on the host this parameter names
-- (OpnSenseFTP); it points at this machine, so that no run reaches a fixed address.
INSERT INTO syspara (sysparaID, Name, Description, TimeStamp, StringValue) VALUES
  (1, 'OPNSENSE_HOST', NULL, NOW(), 'localhost');
