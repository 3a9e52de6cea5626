-- Stand-in of the shop server: its tables. Dates are text 'yyyy-MM-dd HH:mm:ss', '' when not yet;
-- flags are '是'/'否'; money is decimal(12,2); tax rates are percents.

-- customers: bh is the phone number, passkey the password as the app sends it
create table customer (
	id int auto_increment primary key,
	bh varchar(32) not null unique,
	passkey varchar(64) not null default '',
	mc varchar(64) not null default '',
	address varchar(200) not null default '',
	icon int not null default 0,
	province varchar(32) not null default '',
	city varchar(32) not null default '',
	area varchar(32) not null default '',
	agentbh varchar(32) not null default '',
	jsrbh varchar(32) not null default '',
	credit int not null default 0,
	maxje varchar(16) not null default '2000',
	minse varchar(16) not null default '50',
	kjgzfb varchar(4) not null default '是',
	kjgwzf varchar(4) not null default '是',
	kjgunion varchar(4) not null default '否',
	credittopayje varchar(16) not null default '1.00',
	credittochgje varchar(16) not null default '1.00',
	mincredittochg int not null default 100
);

-- shipping addresses
create table shdz (
	id int auto_increment primary key,
	loginbh varchar(32) not null,
	name varchar(64) not null default '',
	phone varchar(32) not null default '',
	mrdz varchar(4) not null default '否',
	province varchar(32) not null default '',
	city varchar(32) not null default '',
	area varchar(32) not null default '',
	address varchar(200) not null default '',
	photoz varchar(100) not null default '',
	photof varchar(100) not null default ''
);

-- system settings: one row
create table sysset (
	id int auto_increment primary key,
	servicephone varchar(100) not null default '',
	zfbpartner varchar(64) not null default '',
	zfbseller varchar(64) not null default '',
	wzfpartner varchar(64) not null default '',
	wzfappid varchar(64) not null default '',
	maxje varchar(16) not null default '2000',
	minse varchar(16) not null default '50',
	zsbl varchar(16) not null default '70',
	ver varchar(16) not null default '2.02'
);

-- dictionary: rbbh is the kind ('1' refund reasons)
create table syszd (
	id int auto_increment primary key,
	rbbh varchar(8) not null,
	mc varchar(100) not null
);

-- posters; flagtop '是' shows on the home screen
create table poster (
	id int auto_increment primary key,
	wzbh varchar(32) not null default '',
	photo varchar(100) not null default '',
	flagtop varchar(4) not null default '否',
	vsh int not null default 0
);

-- home screen ads AD01..AD07
create table adtf (
	id int auto_increment primary key,
	adbh varchar(8) not null,
	wzbh varchar(32) not null default '',
	photo varchar(100) not null default ''
);

-- categories; wzda.rb holds the category's mc
create table wzrb (
	id int auto_increment primary key,
	mc varchar(64) not null,
	vsh varchar(8) not null default '0',
	icon varchar(100) not null default '',
	adbh varchar(8) not null default ''
);

-- brands; wzda.brand holds the brand's mc
create table brand (
	id int auto_increment primary key,
	mc varchar(64) not null,
	vsh varchar(8) not null default '0',
	icon varchar(100) not null default '',
	adbh varchar(8) not null default ''
);

-- products
create table wzda (
	id int auto_increment primary key,
	bh varchar(32) not null unique,
	mc varchar(100) not null,
	emc varchar(100) not null default '',
	gg varchar(64) not null default '',
	dw varchar(16) not null default '',
	djs decimal(12,2) not null default 0,
	yjs decimal(12,2) not null default 0,
	bz varchar(200) not null default '',
	sm varchar(1000) not null default '',
	country varchar(32) not null default '',
	brand varchar(64) not null default '',
	rb varchar(64) not null default '',
	presell varchar(4) not null default '否',
	taxrates decimal(6,2) not null default 0,
	zzstaxrates decimal(6,2) not null default 0,
	weights decimal(10,2) not null default 0,
	flagkjg varchar(4) not null default '否',
	flagzy varchar(4) not null default '否',
	onsail varchar(4) not null default '是',
	sellerbh varchar(32) not null default '',
	photo varchar(100) not null default '',
	fzphoto1 varchar(100) not null default '',
	fzphoto2 varchar(100) not null default '',
	fzphoto3 varchar(100) not null default '',
	fzphoto4 varchar(100) not null default '',
	vsh int not null default 0
);

-- reviews; orderid is the rated order line (xsmx.id)
create table buypf (
	id int auto_increment primary key,
	wzbh varchar(32) not null,
	rq varchar(19) not null default '',
	buyer varchar(64) not null default '',
	buyerbh varchar(32) not null default '',
	info varchar(500) not null default '',
	pfjg varchar(16) not null default '',
	orderid int not null default 0
);

-- freight by province: szs first kg, xzs each further kg
create table express (
	id int auto_increment primary key,
	province varchar(32) not null,
	szs decimal(12,2) not null default 0,
	xzs decimal(12,2) not null default 0
);

-- orders; buyer is the customer's bh
create table xsdg (
	id int auto_increment primary key,
	bh varchar(32) not null unique,
	buyer varchar(32) not null,
	rqzd varchar(19) not null default '',
	amount decimal(12,2) not null default 0,
	pay varchar(4) not null default '否',
	payzfb varchar(4) not null default '否',
	paytime varchar(19) not null default '',
	paycredit int not null default 0,
	paycreditje decimal(12,2) not null default 0,
	je decimal(12,2) not null default 0,
	se decimal(12,2) not null default 0,
	xfs decimal(12,2) not null default 0,
	zzs decimal(12,2) not null default 0,
	yf decimal(12,2) not null default 0,
	weight decimal(10,2) not null default 0,
	rqsl varchar(19) not null default '',
	rqkd varchar(19) not null default '',
	rqpf varchar(19) not null default '',
	rqjs varchar(19) not null default '',
	tksqrq varchar(19) not null default '',
	rqtk varchar(19) not null default '',
	flagend varchar(4) not null default '否',
	flagkjg varchar(4) not null default '否',
	presell varchar(4) not null default '否',
	flagzy varchar(4) not null default '否',
	status varchar(64) not null default '',
	kdgs varchar(64) not null default '',
	kdbh varchar(64) not null default '',
	sjname varchar(64) not null default '',
	sjphone varchar(32) not null default '',
	sjaddress varchar(200) not null default '',
	province varchar(32) not null default '',
	city varchar(32) not null default '',
	area varchar(32) not null default '',
	bz varchar(200) not null default '',
	agentbh varchar(32) not null default '',
	jsrbh varchar(32) not null default '',
	buysrc varchar(16) not null default ''
);

-- order lines; orderid is xsdg.id, bh the order's bh
create table xsmx (
	id int auto_increment primary key,
	orderid int not null,
	bh varchar(32) not null,
	wzbh varchar(32) not null,
	wzmc varchar(100) not null default '',
	gg varchar(64) not null default '',
	dw varchar(16) not null default '',
	djs decimal(12,2) not null default 0,
	sls int not null default 0,
	jes decimal(12,2) not null default 0,
	xfs decimal(12,2) not null default 0,
	zzs decimal(12,2) not null default 0,
	ses decimal(12,2) not null default 0,
	taxrates decimal(6,2) not null default 0,
	zzstaxrates decimal(6,2) not null default 0,
	weights decimal(10,2) not null default 0,
	amounts decimal(12,2) not null default 0,
	photo varchar(100) not null default '',
	sellerbh varchar(32) not null default '',
	rqpf varchar(19) not null default '',
	rqjs varchar(19) not null default '',
	tksqrq varchar(19) not null default '',
	tksqbz varchar(200) not null default '',
	tksprq varchar(19) not null default '',
	rqtk varchar(19) not null default ''
);

-- tracking events of a parcel
create table kdxx (
	id int auto_increment primary key,
	kdbh varchar(64) not null,
	ftime varchar(19) not null default '',
	status varchar(64) not null default '',
	context varchar(500) not null default ''
);

-- points redemption requests; bh is the customer's bh
create table zfsq (
	id int auto_increment primary key,
	bh varchar(32) not null,
	rqzd varchar(19) not null default '',
	credit int not null default 0,
	jes decimal(12,2) not null default 0,
	fkzh varchar(64) not null default '',
	fkrb varchar(32) not null default '',
	rqfk varchar(19) not null default '',
	rqsp varchar(19) not null default ''
);

-- text-message codes: rb '1' register, '2' reset password
create table yzm (
	id int auto_increment primary key,
	bh varchar(32) not null,
	rb varchar(4) not null,
	code varchar(8) not null
);
