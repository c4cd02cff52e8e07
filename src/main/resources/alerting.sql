-- The alerting database: its tables and first rows. It runs each time the server opens the database,
-- so each statement leaves an existing database as it is. Columns are in the order the code reads them by
-- position. Ids made by IDENTITY follow the order rows are added here.

-- Settings: one row per name (AlertingConfig.PROPERTY_NAMES).
CREATE TABLE IF NOT EXISTS AlertingConfig ([Name] varchar(64) NOT NULL, [Value] varchar(2048));

-- Product families and event categories; the language columns are those LocaleName names.
CREATE TABLE IF NOT EXISTS AlertFamily (AlertFamilyId int IDENTITY PRIMARY KEY, [Name] varchar(255) NOT NULL,
	English varchar(255), German varchar(255), French varchar(255), Spanish varchar(255), Japanese varchar(255));

CREATE TABLE IF NOT EXISTS EventCategory (EventCategoryId int IDENTITY PRIMARY KEY, [Name] varchar(255) NOT NULL,
	AssociateThreat bit DEFAULT 0 NOT NULL,
	English varchar(255), German varchar(255), French varchar(255), Spanish varchar(255), Japanese varchar(255));

CREATE TABLE IF NOT EXISTS AFToCatMapping (AlertFamilyId int NOT NULL, EventCategoryId int NOT NULL);

-- Which alias file translates the events a fixture reads, by its two markers.
CREATE TABLE IF NOT EXISTS AlertAliasMapping (AlertFamilyId int, AliasFileName varchar(1024), FixtureClass varchar(255),
	FirstMarker varchar(255), SecondMarker varchar(255));

CREATE TABLE IF NOT EXISTS AlertUserRule (AlertUserRuleId int IDENTITY PRIMARY KEY, RuleName varchar(255),
	Enabled bit DEFAULT 0 NOT NULL, BranchNodeId bigint, BranchNodePath varchar(1024), SiteId bigint,
	CreateDate datetime, ModifyDate datetime, [Description] varchar(1024), Priority int,
	AnyAlertFamily bit DEFAULT 0 NOT NULL, AnyCategory bit DEFAULT 0 NOT NULL, ThreatText varchar(255), ThreatExp varchar(50),
	Aggregate bit DEFAULT 0 NOT NULL, AggregationTime bigint, AggByComputer bit DEFAULT 0 NOT NULL, NumAggComputers int,
	AggByEvents bit DEFAULT 0 NOT NULL, NumAggEvents int, Throttle bit DEFAULT 0 NOT NULL, ThrottleTime bigint,
	WorkstationOS bit DEFAULT 0 NOT NULL, ServerOS bit DEFAULT 0 NOT NULL, UnknownOS bit DEFAULT 0 NOT NULL);

CREATE TABLE IF NOT EXISTS RuleToAFMapping (AlertUserRuleId int NOT NULL, AlertFamilyId int NOT NULL);

CREATE TABLE IF NOT EXISTS RuleToCatMapping (AlertUserRuleId int NOT NULL, EventCategoryId int NOT NULL);

-- RuleClassName is a NotificationClasses type.
CREATE TABLE IF NOT EXISTS NotificationTarget (NotificationTargetId int IDENTITY PRIMARY KEY, AlertUserRuleId int,
	RuleClassName varchar(50));

CREATE TABLE IF NOT EXISTS NotificationTargetSettings (NotificationTargetId int NOT NULL, [Name] varchar(50) NOT NULL,
	[Value] varchar(2048));

-- Columns 1-33 in NotificationLog.PROPERTY_NAMES order; the last holds the first affected IP as a
-- number for range searches. List columns hold one entry per line.
CREATE TABLE IF NOT EXISTS NotificationLog (NotificationLogId bigint IDENTITY PRIMARY KEY, NotificationType varchar(50),
	NotificationDetails varchar, NotificationRecipients varchar, Status int, TimeNotificationSent datetime, Priority int,
	NotificationRuleId bigint, NotificationRuleName varchar(255), SiteId bigint, SiteNodeName varchar(255),
	BranchNodePath varchar(1024), ReceivedProductFamilies varchar, ReceivedEventCategories varchar,
	FirstEventTime datetime, ReceivedNumComputers int, ReceivedNumEvents int, ConfiguredProductFamilies varchar,
	ConfiguredEventCategories varchar, ConfiguredNumComputers int, ConfiguredNumEvents int, ReceivedThreatNames varchar,
	SourceComputers varchar, AffectedComputerIPs varchar, AffectedComputerNames varchar, AffectedObjects varchar,
	AdditionalInformation varchar, MessageSubject varchar, MessageBody varchar, ActionOutput varchar, EventIDs varchar,
	EventDescriptions varchar, ConfiguredThreatName varchar, AffectedComputerIPsNum bigint);

-- Notification target types and the classes that implement them.
CREATE TABLE IF NOT EXISTS NotificationClasses (NotificationType varchar(50) NOT NULL, ClassName varchar(255) NOT NULL);

-- Destinations and command lines.
CREATE TABLE IF NOT EXISTS Contact (ContactId int IDENTITY PRIMARY KEY, [Name] varchar(255) NOT NULL,
	EmailAddress varchar(254));

CREATE TABLE IF NOT EXISTS SnmpServer (SnmpServerId int IDENTITY PRIMARY KEY, [Name] varchar(255) NOT NULL,
	Address varchar(255));

CREATE TABLE IF NOT EXISTS Tools (ToolId int IDENTITY PRIMARY KEY, DisplayName varchar(255), ExeName varchar(255),
	CmdLine varchar(2048), AppAssociation int);

-- The settings' first values, only into a new database: saving the settings deletes and re-adds
-- every row, and NotificationClasses, filled below, is never changed.
INSERT INTO AlertingConfig ([Name], [Value]) SELECT * FROM (VALUES ('SchemaVersion', '46'), ('pageCount', '10'),
	('autoRefreshPeriod', '30000'), ('autoRefreshActivated', '1'), ('allowSiteToViewGlobal', 'true'),
	('smtpServer', 'localhost'), ('smtpFromAddr', 'nobody@localhost'), ('allowSiteToEditTargets', 'true')) AS v(n, x)
	WHERE NOT EXISTS (SELECT 1 FROM NotificationClasses);

INSERT INTO NotificationClasses (NotificationType, ClassName) SELECT * FROM (VALUES
	('smtp', 'com.torvelia.Mead.RuleEngine.Rules.Actions.SMTPAction'),
	('snmp', 'com.torvelia.Mead.RuleEngine.Rules.Actions.SNMPAction'),
	('exttool', 'com.torvelia.Mead.RuleEngine.Rules.Actions.ExtToolAction')) AS v(t, c)
	WHERE NOT EXISTS (SELECT 1 FROM NotificationClasses AS n WHERE n.NotificationType = v.t);

-- The family and category of events nothing else identifies; the categories below get ids 2-4,
-- which the management server's EventFilter rows name.
INSERT INTO AlertFamily ([Name], English, German, French, Spanish, Japanese) SELECT 'UNKNOWN_PRODUCT', 'Unknown product',
	'Unbekanntes Produkt', 'Produit inconnu', 'Producto desconocido', '不明な製品'
	WHERE NOT EXISTS (SELECT 1 FROM AlertFamily WHERE [Name] = 'UNKNOWN_PRODUCT');

INSERT INTO EventCategory ([Name], AssociateThreat, English, German, French, Spanish, Japanese) SELECT * FROM (VALUES
	('UNKNOWN_CATEGORY', 0, 'Unknown category', 'Unbekannte Kategorie', 'Catégorie inconnue', 'Categoría desconocida', '不明なカテゴリ'),
	('VIRUS_DETECTED', 1, 'Virus detected', 'Virus erkannt', 'Virus détecté', 'Virus detectado', 'ウイルス検出'),
	('VIRUS_CLEANED', 1, 'Virus cleaned', 'Virus entfernt', 'Virus nettoyé', 'Virus eliminado', 'ウイルス駆除'),
	('UPDATE_FAILED', 0, 'Update failed', 'Aktualisierung fehlgeschlagen', 'Échec de la mise à jour', 'Error de actualización', '更新失敗'))
	AS v(n, t, en, de, fr, es, ja)
	WHERE NOT EXISTS (SELECT 1 FROM EventCategory AS c WHERE c.[Name] = v.n);

-- Events of an unknown product may be of any category.
INSERT INTO AFToCatMapping (AlertFamilyId, EventCategoryId) SELECT f.AlertFamilyId, c.EventCategoryId
	FROM AlertFamily AS f, EventCategory AS c WHERE f.[Name] = 'UNKNOWN_PRODUCT' AND NOT EXISTS
	(SELECT 1 FROM AFToCatMapping AS m WHERE m.AlertFamilyId = f.AlertFamilyId AND m.EventCategoryId = c.EventCategoryId);

-- The alias file each fixture reads events of any product with; their family is UNKNOWN_PRODUCT.
INSERT INTO AlertAliasMapping (AlertFamilyId, AliasFileName, FixtureClass, FirstMarker, SecondMarker)
	SELECT f.AlertFamilyId, v.a, v.c, '', '' FROM AlertFamily AS f, (VALUES
	('aliases/XmlEvent.properties', 'com.torvelia.Mead.RuleEngine.Messages.JDomFixture'),
	('aliases/XmlMultiEvent.properties', 'com.torvelia.Mead.RuleEngine.Rules.HandleEpoMultiEventRule$JDomMultiEventFixture'),
	('aliases/IniEvent.properties', 'com.torvelia.Mead.RuleEngine.Messages.IniFixture')) AS v(a, c)
	WHERE f.[Name] = 'UNKNOWN_PRODUCT' AND NOT EXISTS (SELECT 1 FROM AlertAliasMapping AS m
	WHERE m.FixtureClass = v.c AND m.FirstMarker = '' AND m.SecondMarker = '');
