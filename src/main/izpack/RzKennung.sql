-- Bankliste des Lizenz-Panels (Testdaten): id, Code, Name, Kurzname, Flags (Bit 1 = im Installer anbieten)
insert into RZKENNUNG values (1, 'EL10001', 'Testbank Nord', 'TBN', 1);
insert into RZKENNUNG values (2, 'EL10002', 'Testbank Sued', 'TBS', 1);
insert into RZKENNUNG values (3, '2000301', 'Beispielbank Ost', 'BBO', 1);
insert into RZKENNUNG values (4, 'EL10004', 'Archivbank (nicht im Installer)', 'ARC', 0);
