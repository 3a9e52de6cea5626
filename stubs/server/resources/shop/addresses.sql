-- Stand-in of the shop server: the ID-card photos sent with shipping addresses (shdz.photoz/photof name them).
create table shdzfj (
	name varchar(100) primary key,
	data blob not null
);
