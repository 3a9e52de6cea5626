-- Stand-in of the shop server: the order screens' seed rows: an unpaid order of 13800000001 that is not cross-border.
insert into xsdg (bh, buyer, rqzd, amount, pay, je, se, xfs, zzs, yf, weight, flagkjg, presell, flagzy, sjname, sjphone, sjaddress, province, city, area) values
('DD202405200001', '13800000001', '2024-05-20 09:00:00', 99.00, '否', 89.00, 0.00, 0.00, 0.00, 10.00, 0.20, '否', '否', '否', '张三', '13800000001', '广东省深圳市南山区科技园1号', '广东省', '深圳市', '南山区');
insert into xsmx (orderid, bh, wzbh, wzmc, gg, dw, djs, sls, jes, weights, amounts, photo, sellerbh)
select id, bh, 'W007', '斯维诗维生素C咀嚼片', '60片', '瓶', 89.00, 1, 89.00, 0.20, 89.00, 'w007.jpg', 'S02' from xsdg where bh = 'DD202405200001';
