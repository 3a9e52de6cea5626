-- Stand-in of the shop server: extra orders for the order screens. 101: 13800000001's newest, paid and
-- not yet accepted (a refund can be asked); 102: another customer's, unpaid.
insert into xsdg (id, bh, buyer, rqzd, amount, pay, payzfb, paytime, je, se, xfs, zzs, yf, weight, rqsl, rqkd, rqpf, rqjs, tksqrq, rqtk, flagend, flagkjg, presell, flagzy, status, kdgs, kdbh, sjname, sjphone, sjaddress) values
(101,'DD202405080001','13800000001','2024-05-08 09:00:00',74.00,'是','是','2024-05-08 09:05:00',64.00,0.00,0.00,0.00,10.00,0.40,'','','','','','','否','否','否','是','','','','张三','13800000001','广东省深圳市南山区科技园1号'),
(102,'DD202405090001','13800000003','2024-05-09 10:00:00',114.00,'否','否','',99.00,0.00,0.00,0.00,15.00,1.20,'','','','','','','否','是','否','否','','','','王五','13800000003','北京市朝阳区建国路8号');
insert into xsmx (id, orderid, bh, wzbh, wzmc, gg, dw, djs, sls, jes, xfs, zzs, ses, taxrates, zzstaxrates, weights, amounts, photo, sellerbh) values
(101,101,'DD202405080001','W009','乐天木糖醇口香糖','130g','瓶',32.00,2,64.00,0.00,0.00,0.00,0.00,0.00,0.40,64.00,'w009.jpg','S02'),
(102,102,'DD202405090001','W003','花王纸尿裤L码','54片','包',99.00,1,99.00,0.00,0.00,0.00,0.00,17.00,1.20,99.00,'w003.jpg','S01');
