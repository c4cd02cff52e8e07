-- A stand-in for the management server's database: the tables this program reads, with a small
-- directory tree, a few computers, one administrator login and the event id to category map. It
-- runs each time the server opens the database; MERGE leaves the rows as they are here.

-- The directory tree. Types: 7 root, 4 Directory, 5 Lost&Found, 6 site.
CREATE TABLE IF NOT EXISTS BranchNode (AutoId int IDENTITY PRIMARY KEY, NodeName varchar(255) NOT NULL, Type int NOT NULL,
	ParentId int, PolicyTimestamp varbinary(8), TheTimestamp varbinary(8), TheHiddenTimestamp varbinary(8),
	TaskTimestamp varbinary(8));

MERGE INTO BranchNode (AutoId, NodeName, Type, ParentId) KEY (AutoId) VALUES (1, 'Root', 7, NULL),
	(2, 'Directory', 4, 1), (3, 'Lost&Found', 5, 2), (4, 'Headquarters', 6, 2);

-- The computers, each under the branch node ParentId names. OSPlatform tells servers from
-- workstations (MachineTypeConfig.xml).
CREATE TABLE IF NOT EXISTS LeafNode (AutoId int IDENTITY PRIMARY KEY, NodeName varchar(255) NOT NULL, ParentId int NOT NULL,
	AgentGuid varchar(64) NOT NULL, IPAddress varchar(64), OSType varchar(64), OSPlatform varchar(64));

MERGE INTO LeafNode (AutoId, NodeName, ParentId, AgentGuid, IPAddress, OSType, OSPlatform) KEY (AutoId) VALUES
	(1, 'WKS-ALPHA', 4, '{11111111-1111-1111-1111-111111111111}', '192.168.10.11', 'Windows XP', 'Workstation'),
	(2, 'SRV-BETA', 4, '{22222222-2222-2222-2222-222222222222}', '192.168.10.12', 'Windows Server 2003', 'Server'),
	(3, 'NEW-GAMMA', 3, '{33333333-3333-3333-3333-333333333333}', '192.168.10.13', 'Linux', NULL);

-- Logins. SiteNodeId is the site a site account is bound to, NULL for a global account.
CREATE TABLE IF NOT EXISTS UserTable (UserName varchar(64) PRIMARY KEY, Password varchar(64) NOT NULL,
	Reviewer bit DEFAULT 0 NOT NULL, SiteNodeId int);

MERGE INTO UserTable (UserName, Password, Reviewer, SiteNodeId) KEY (UserName) VALUES ('admin', 'admin', 0, NULL);

-- Event ids to the alerting database's EventCategoryId (see alerting.sql). 1 and 30000 are the ids
-- desktop firewall events are given (alerting.dtfirewall.psudoeventid).
CREATE TABLE IF NOT EXISTS EventFilter (EventID int PRIMARY KEY, EventCategory int NOT NULL);

MERGE INTO EventFilter (EventID, EventCategory) KEY (EventID) VALUES (1000, 2), (1001, 3), (1100, 4), (1, 2),
	(30000, 2);
