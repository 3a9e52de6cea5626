-- Stand-in of the shop server: the catalogue's extra rows. More posters, so that the promotions list has two pages.
insert into poster (id, wzbh, photo, flagtop, vsh) values
(5, 'W002', 'poster5.jpg', '否', 5),
(6, 'W003', 'poster6.jpg', '否', 6),
(7, 'W005', 'poster7.jpg', '否', 7),
(8, 'W007', 'poster8.jpg', '否', 8),
(9, 'W008', 'poster9.jpg', '否', 9),
(10, 'W009', 'poster10.jpg', '否', 10),
(11, 'W012', 'poster11.jpg', '否', 11);
